/*
 * Implements every listener callback with an empty body, so subclasses such as NowPlayingFragment
 * override only the events they handle and ignore the rest.
 */
package app.ui.player;

import android.net.Uri;

import app.player.callbacks.RangeListener;
import app.player.callbacks.VolumeListener;

public class PlayerFragmentBase extends BaseFragment implements VolumeListener,
        RangeListener {

    @Override
    public void setSource(Uri uri) {

    }

    @Override
    public void onSoundDeleted(int id, int position) {

    }

    @Override
    public void onSoundRenamed(int id, int position) {

    }

    @Override
    public void onPlayStateChanged(int position) {

    }

    @Override
    public void onTrackChanged(int position) {

    }

    @Override
    public void onPrepared() {

    }


}
