/*
 * Mirrors edits made through the playlist adapter onto the main activity's song list, and hands
 * the adapter's songs back to the sound service whenever its items change.
 */
package app.ui.player;

import app.player.service.SoundServiceManager;
import app.audio.adapter.SoundAdapter;

import java.util.ArrayList;

public class PlaylistListListener implements SoundAdapter.AdapterListener {
	final public PlaylistFragment playlistFragment;

	public PlaylistListListener(PlaylistFragment playlistFragment) {
		this.playlistFragment = playlistFragment;
	}

	@Override
	public void onAllItemsCleared() {
		playlistFragment.getMainActivity().getSongs().clear();
	}

	@Override
	public void onItemRemoved(int position) {
		// The row is read by position, then removed by equality, so the first equal entry in the
		// list is the one removed.
		Object song = playlistFragment.getMainActivity().getSongs().get(position);
		playlistFragment.getMainActivity().getSongs().remove(song);

	}

	@Override
	public void onItemsChanged(ArrayList<?> songs) {
		SoundServiceManager.enqueue(playlistFragment.adapter.getSongs());
	}

}
