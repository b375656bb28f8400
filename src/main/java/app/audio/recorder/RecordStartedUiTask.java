/*
 * Posted by AudioRecorder.notifyStarted once capture is set up, it switches the recording fragment
 * to its active look by the controller's state. A fresh START restarts the timer from zero and
 * shows the control buttons and waveform, while CONTINUE ends the blink animation and resumes the
 * timer from the saved offset; PAUSE and STOP do nothing.
 */
package app.audio.recorder;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import app.ui.player.RecorderFragment;

import com.brivavel.highsound.R;

public class RecordStartedUiTask implements Runnable {
    public final RecorderController recorder;

    public RecordStartedUiTask(RecorderController recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        if (this.recorder.listener != null) {
            switch (this.recorder.state) {
                // startTime is zeroed so a later pause measures from this new timer base.
                case START:

                   ((RecorderFragment) recorder.listener).playPauseButton.setImageResource(R.drawable.pause_circle);
                   ((RecorderFragment) recorder.listener).recording=true;
                    ((RecorderFragment) recorder.listener).paused=false;
                   ((RecorderFragment) recorder.listener).cancelButton.setVisibility( View.VISIBLE);
                     ((RecorderFragment) recorder.listener).saveButton.setVisibility(View.VISIBLE);
                    ((RecorderFragment) recorder.listener).timer.setBase(SystemClock.elapsedRealtime());
                    ((RecorderFragment) recorder.listener).startTime=0;
                    ((RecorderFragment) recorder.listener).timer.start();
                    ((RecorderFragment) recorder.listener).waveView.setVisibility(View.VISIBLE);

                    break;
                case PAUSE:
                    break;
                // Setting the base to now plus the negative startTime resumes the timer at the
                // paused time: with startTime -5000 and now 20000 the base is 15000, so it shows 5
                // s. The save button is left as it was.
                case CONTINUE:
                    ((RecorderFragment) recorder.listener).blinkAnimator.end();
                    ((RecorderFragment) recorder.listener).playPauseButton.setImageResource(R.drawable.pause_circle);
                    ((RecorderFragment) recorder.listener).timer.setTextColor(Color.WHITE);
                    ((RecorderFragment) recorder.listener).recording=true;
                    ((RecorderFragment) recorder.listener).paused=false;
                    ((RecorderFragment) recorder.listener).cancelButton.setVisibility( View.VISIBLE);
                    ((RecorderFragment) recorder.listener).timer.setBase(SystemClock.elapsedRealtime() +((RecorderFragment) recorder.listener).startTime);
                    ((RecorderFragment) recorder.listener).timer.start();
                    break;
                case STOP:
                    break;
            }
        }
    }
}
