/*
 * Holds the shared AudioRecord; construction raises the constructing thread to urgent-audio
 * priority.
 */
package app.audio.recorder;

import android.media.AudioRecord;
import android.os.Process;

public abstract class BaseAudioRecorder {

    public AudioRecord audioRecord;
    public BaseAudioRecorder(){
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
    }

}
