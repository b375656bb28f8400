/*
 * Runs on the controller's handler once the read thread has ended and brings the recording
 * fragment in line with the controller's state: PAUSE stops the timer and shows the paused
 * controls, STOP resets the recorder UI, and START and CONTINUE change nothing.
 */
package app.audio.recorder;

import android.os.SystemClock;

import app.ui.player.RecorderFragment;

import com.brivavel.highsound.R;

public class PauseUiTask implements Runnable {
    public final RecorderController recorder;

    public PauseUiTask(RecorderController recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        if (this.recorder.listener != null) {
            switch (this.recorder.state) {
                case START:
                    break;
                // startTime stores the timer base minus now, e.g. -5000 after 5 s of recording,
                // which RecordStartedUiTask adds back on resume.
                case PAUSE:

                    ((RecorderFragment) recorder.listener).blinkAnimator.start();
                    ((RecorderFragment) recorder.listener).playPauseButton.setImageResource(R.drawable.play_circle);
                    ((RecorderFragment) recorder.listener).recording=false;
                    ((RecorderFragment) recorder.listener).paused=true;
                    ((RecorderFragment) recorder.listener).startTime=((RecorderFragment) recorder.listener).timer.getBase()-SystemClock.elapsedRealtime();
                    ((RecorderFragment) recorder.listener).timer.stop();
                    break;
                case CONTINUE:
                    break;
                case STOP:
                    ((RecorderFragment) this.recorder.listener).resetRecorderUi();
                    break;
            }
        }
    }
}
