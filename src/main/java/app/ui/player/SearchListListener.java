package app.ui.player;

import app.player.service.SoundServiceManager;
import app.audio.adapter.SoundAdapter;
import app.player.models.Sound;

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
		// The song is looked up by position in the search activity's list, then removed by
		// equality from it and from the service's list. The position must be valid in that list.
		Sound song = (Sound) searchFragment.getSearchActivity().getSongs().get(position);
		searchFragment.getSearchActivity().getSongs().remove(song);
		SoundServiceManager.service.getSongs().remove(song);
	}
}
