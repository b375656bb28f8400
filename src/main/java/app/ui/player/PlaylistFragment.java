/*
 * Shows the main activity's sounds in a RecyclerView through a SoundAdapter and keeps the rows in
 * step with the player. Once the view exists, it registers with the base activity for state and
 * track events, and it drops those registrations when the view goes. Track changes select a row,
 * play-state changes redraw one row, and deletions and renames remove or replace the row at the
 * given position. All of these act on the adapter built in onCreateView, so they depend on the
 * view having been created first.
 */
package app.ui.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.adapter.SoundAdapter;
import app.player.models.Sound;
import app.player.service.SoundServiceManager;

import com.brivavel.highsound.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The "all sounds" tab: the shuffle row, then the recordings and the other sounds.
 */
public class PlaylistFragment extends PlayerFragmentBase {

	public RecyclerView recyclerView;
	public SoundAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_playlist, container, false);
		this.recyclerView = view.findViewById(R.id.recycler_view);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getBaseActivity()));
		this.adapter = new SoundAdapter(this.getBaseActivity());
		this.recyclerView.setAdapter(this.adapter);
		// Initialises the image loader singleton with a default configuration built from this
		// activity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.getBaseActivity()));
		this.adapter.setListener(new PlaylistListListener(this));
		// A copy, so the adapter's removals and the listener's stay one each.
		this.adapter.setItems(new ArrayList(getMainActivity().loadAllSongs()));
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// Registering only once the view exists means every callback below finds the adapter
		// already built.
		this.getBaseActivity().addStateListener(this);
		this.getBaseActivity().addTrackListener(this);
	}

	@Override
	public void onDestroyView() {
		// Both registrations go before the view is torn down, so no state or track event reaches
		// an adapter whose RecyclerView is gone.
		getBaseActivity().unregisterStateListener(this);
		getBaseActivity().trackListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onTrackChanged(int position) {
		// With no service bound, a track change leaves the selection as it is.
		if (SoundServiceManager.service != null) {
			this.adapter.selectItem(position);
		}
	}

	@Override
	public void onPlayStateChanged(int position) {
		adapter.refreshItem(position);
	}

	/**
	 * A deleted sound that is playing is paused and the player bar goes before its row does.
	 */
	@Override
	public void onSoundDeleted(int id, int position) {
		// The row must be matched against the current song before removeSong runs, because after
		// removal the same position holds a different sound.
		if (SoundServiceManager.service != null && SoundServiceManager.service.isPlaying()
				&& ((Sound) adapter.items.get(position)).id == SoundServiceManager.service.getCurrentSong().id) {
			SoundServiceManager.service.pause();
			getBaseActivity().getMediaListener().onPlaybackStopped();
		}
		this.adapter.removeSong(id, position);
	}

	@Override
	public void onSoundRenamed(int id, int position) {
		adapter.replaceSongAt(id, position);
	}
}
