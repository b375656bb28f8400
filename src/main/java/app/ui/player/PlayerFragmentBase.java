package app.ui.player;

import android.net.Uri;

import app.player.callbacks.RangeListener;
import app.player.callbacks.VolumeListener;

/**
 * Empty implementations of both listener interfaces, so subclasses override only the callbacks
 * they need.
 */
public class PlayerFragmentBase extends BaseFragment implements VolumeListener,
        RangeListener {

    @Override
    public void setSource(Uri uri) {

    }

    @Override
    public void setRange(int start, int end) {

    }

    @Override
    public void selectRange(int start, int end) {

    }

    @Override
    public void setVolume(int pos) {

    }

    @Override
    public void setMode(int mode) {

    }

    @Override
    public void release() {

    }


}
