/*
 * Forwards seek bar moves made by the user to the player as a new position; progress set from
 * code, such as the update loop, is ignored and causes no seek.
 */
package app.ui.player;

import android.widget.SeekBar;

import app.player.service.SoundServiceManager;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public SeekBarListener(NowPlayingFragment nowPlayingFragment) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            SoundServiceManager.setPosition(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
