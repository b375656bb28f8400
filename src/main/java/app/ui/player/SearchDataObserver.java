/*
 * Sends whole-list and range-change notifications from the search results adapter to
 * SearchFragment.refreshResults; insert, remove and move events are not handled here.
 */
package app.ui.player;

import androidx.recyclerview.widget.RecyclerView;

public class SearchDataObserver extends RecyclerView.AdapterDataObserver {
	final public SearchFragment searchFragment;

	public SearchDataObserver(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public void onChanged() {
		SearchFragment.refreshResults(searchFragment);
	}

	@Override
	public void onItemRangeChanged(int positionStart, int itemCount) {
		SearchFragment.refreshResults(searchFragment);
	}
}
