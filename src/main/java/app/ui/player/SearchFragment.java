/*
 * Shows sound search results. The search activity passes query text to onSearchCallback: blank
 * text clears the adapter, and other text runs a SearchTask that asks the activity to search and
 * loads a copy of its songs into the adapter. State and track callbacks from the base activity
 * keep the list in step with playback, deletions and renames. The fragment registers for these in
 * onViewCreated and unregisters in onDestroyView. Touching the list hides the keyboard.
 */
package app.ui.player;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.adapter.SoundAdapter;
import app.player.callbacks.SearchResultListener;
import app.player.models.Sound;
import app.player.service.SoundServiceManager;

import com.brivavel.highsound.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SearchFragment
		extends PlayerFragmentBase
		implements SearchResultListener, View.OnTouchListener {
	public RecyclerView recyclerView;
	public SoundAdapter resultsAdapter;
	public String query;
	public AsyncTask searchTask;
	public LinearLayoutManager layoutManager;
	public InputMethodManager inputMethodManager;
	public List<Object> results = Collections.emptyList();
	/**
	 * A single worker thread, so searches run one after another in the order they were started.
	 */
	public final Executor executor = Executors.newSingleThreadExecutor();

	@Override
	public void onDestroy() {
		if (this.searchTask!=null) {
			// Interrupts a running search so its work does not outlast the fragment.
			this.searchTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		getBaseActivity().removeStateListener(this);
		getBaseActivity().unregisterStateListener(this);
		getBaseActivity().trackListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onSoundDeleted(int id, int position) {
		// If the deleted row holds the song now playing, playback is paused and the activity's
		// media listener is told before the row goes. The row position is mapped through
		// getSongPosition to index getSongs().
		if (SoundServiceManager.service != null) {
			if (SoundServiceManager.service.isPlaying() &&
					resultsAdapter.getSongs().get(resultsAdapter.getSongPosition(position)).id ==
							SoundServiceManager.service.getCurrentSong().id) {
				SoundServiceManager.service.pause();
				getBaseActivity().getMediaListener().onPlaybackStopped();
			}
		}
		this.resultsAdapter.removeSong(id, position);
	}

	@Override
	public void onTrackChanged(int position) {
		if (SoundServiceManager.service != null) {
			this.resultsAdapter.selectItem(position);
		}
	}

	@Override
	public boolean onSearchCallback(String str) {
		// Repeating the current query does nothing; true is returned in every case.
		if (str.equals(this.query)) {
			return true;
		}

		if (this.searchTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so an older search cannot overwrite newer
			// results even if its background work still finishes.
			this.searchTask.cancel(false);
			this.searchTask = null;
		}

		this.query = str;

		// Blank or whitespace-only text empties results, items and songs and resets currentSong to
		// an empty Sound before the list is redrawn.
		if (this.query.trim().equals("")) {
			results.clear();
			resultsAdapter.items.clear();
			resultsAdapter.songs.clear();
			resultsAdapter.currentSong = new Sound();
			this.resultsAdapter.notifyDataSetChanged();
		} else {
			searchTask = new SearchTask(this, resultsAdapter).executeOnExecutor(executor, new String[]{query});
		}

		return true;
	}

	@Override
	public void onPlayStateChanged(int position) {
		resultsAdapter.refreshItem(position);

	}

	@Override
	public void onSoundRenamed(int id, int position) {
		resultsAdapter.replaceSongAt(id, position);
	}

	public final void notifyResultsChanged() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		this.recyclerView = view.findViewById(R.id.recycler_view);

		this.layoutManager = new LinearLayoutManager(this.getBaseActivity());
		this.recyclerView.setLayoutManager(this.layoutManager);
		// Fixed size lets RecyclerView skip measuring itself again when the adapter's contents
		// change.
		this.recyclerView.setHasFixedSize(true);
		this.recyclerView.setOnTouchListener(this);
		this.inputMethodManager = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		final Toolbar tb = view.findViewById(R.id.toolbar);

		getBaseActivity().setSupportActionBar(tb);

		Objects.requireNonNull(getBaseActivity().getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		this.resultsAdapter = new SoundAdapter(this.getBaseActivity());
		this.recyclerView.setAdapter(this.resultsAdapter);
		// The image loader has to be initialised before rows display images through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.getBaseActivity()));

		// The adapter listener and the data observer are attached only when getSearchActivity()
		// returns an activity.
		if (getSearchActivity() != null) {
			getSearchActivity().setListener(this);

			this.resultsAdapter.setListener(new SearchListListener(SearchFragment.this));

			this.resultsAdapter.
					registerAdapterDataObserver(new SearchDataObserver(this));
		}

		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		this.getBaseActivity().addStateListener(this);
		this.getBaseActivity().addTrackListener(this);
	}

	public static void refreshResults(SearchFragment fragment) {
		fragment.notifyResultsChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the list still scrolls after the
		// keyboard is hidden.
		hideKeyboard();
		return false;
	}

	public void hideKeyboard() {
		if (getSearchActivity().getSearchView() != null) {
			if (this.inputMethodManager != null) {
				this.inputMethodManager.hideSoftInputFromWindow(
						getSearchActivity()
								.getSearchView()
								.getWindowToken(), 0);
			}

			// Focus is cleared after hiding the keyboard, so the search field no longer holds
			// input focus.
			getSearchActivity()
					.getSearchView()
					.clearFocus();
		}
	}


	/**
	 * Searches on the executor thread and copies the activity's songs; the copy goes into the
	 * adapter and observers are notified on the main thread in onPostExecute.
	 */
	public static class SearchTask extends AsyncTask {
		public SearchFragment fragment;
		public SoundAdapter adapter;
		public SearchTask(SearchFragment f, SoundAdapter adapter) {
			this.fragment = f;
			this.adapter = adapter;
		}


		@Override
		public Object doInBackground(Object[] objects) {
			// The executor was given a one-element String array, so the query is its first entry.
			String[] queries = (String[]) objects;
			if (fragment.getSearchActivity() != null) {
				fragment.getSearchActivity().searchSongs(queries[0]);
				return new ArrayList(fragment.getSearchActivity().getSongs());
			}

			// Without the activity there are no results, and onPostExecute keeps the rows.
			return null;
		}

		@Override
		public void onPostExecute(Object o) {
			ArrayList songs = (ArrayList) o;
			if (songs != null) {
				adapter.setItems(songs);
			}
			// The adapter is redrawn even when no list came back.
			adapter.notifyDataSetChanged();
			refreshResults(this.fragment);
		}
	}
}
