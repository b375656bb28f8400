package app.ui.player;

import app.player.service.SoundServiceManager;
import app.audio.adapter.SoundAdapter;

import java.util.ArrayList;

/**
 * Keeps the search activity's song list and the service queue in step with edits made in the
 * results adapter.
 */
public class SearchListListener implements SoundAdapter.AdapterListener {
	final public SearchFragment searchFragment;

	public SearchListListener(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public void onAllItemsCleared() {
		searchFragment.getSearchActivity().getSongs().clear();


	}

	@Override
	public void onItemsChanged(ArrayList<?> songs) {
		SoundServiceManager.enqueue(searchFragment.resultsAdapter.getSongs());
	}


	@Override
	public void onItemRemoved(int position) {
		// The row is looked up by position in the search activity's list, which holds the same rows
		// as the results, then removed by equality from it and from the service's list. It may be
		// a section header that goes with its last sound.
		Object song = searchFragment.getSearchActivity().getSongs().get(position);
		searchFragment.getSearchActivity().getSongs().remove(song);
		SoundServiceManager.service.getSongs().remove(song);
	}
}
