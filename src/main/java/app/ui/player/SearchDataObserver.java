package app.ui.player;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Both observer callbacks refresh the fragment, whatever range changed.
 */
public class SearchDataObserver extends RecyclerView.h_2 {
	final public SearchFragment searchFragment;

	public SearchDataObserver(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public void a() {
		SearchFragment.refreshResults(searchFragment);
	}

	@Override
	public void a(int positionStart, int itemCount) {
		SearchFragment.refreshResults(searchFragment);
	}
}
