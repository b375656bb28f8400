/*
 * Drives recording for the recorder fragment: start, pause, resume and stop set a RecorderState
 * and then start or stop the AudioRecorder, whose read thread and the WavFileWriter call back here
 * with errors and save results. Each callback to the fragment is posted through one Handler, so UI
 * work runs on the thread that built this controller. The read thread reads the state set here to
 * decide whether to open a new file, finish it or keep it open across a pause, and the UI tasks
 * read it to choose their layout.
 */
package app.audio.recorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.audio.settings.AudioSettings;
import app.ui.player.RecorderFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;

public class RecorderController implements RecorderListener, SaveListener {

    //====================================================================================================
    //Initialize Class attributes
    public Context context;
    /**
     * Made with the no-argument constructor, so it posts to the Looper of the constructing thread.
     */
    public Handler handler;
    /**
     * Count of full buffers read since the last fresh start; resumes do not reset it.
     */
    public int frameCount;
    public RecorderState state;
    /**
     * Expected to be a RecorderFragment; every use casts it.
     */
    public RecordCallback listener;
    public AudioRecorder recorder;
    /**
     * When true, a fresh start opens wavWriter's file and full buffers are appended to it.
     */
    public boolean saveToFile;
    public WavFileWriter wavWriter;

    //====================================================================================================/
    //Constructor
    public RecorderController(Context context) {
        this.context = context;
        this.handler = new Handler();
        // The context-built settings holder is made here, unless one already exists, before the
        // recorder and writer, so their later getInstance calls find populated settings.
        if (AudioSettingsHolder.instance == null) {
            AudioSettingsHolder.instance = new AudioSettingsHolder(this.context);
        }

        this.recorder = new AudioRecorder(this.context, this);
        this.wavWriter = new WavFileWriter(this);
        this.state = RecorderState.STOP;
    }

    /**
     * Posts the failure to the fragment, restoring the play button, hiding the progress view,
     * showing a toast and logging an analytics event.
     */
    public void onSaveFailed(String reason) {
        Log.e("FireRecorder", "Save record file failure, this reason is " + reason);
          this.handler.post(new Runnable() {
            public void run() {
                RecordCallback callback = RecorderController.this.listener;
                if (callback != null) {
                    RecorderFragment fragment = (RecorderFragment) callback;
                    fragment.playPauseButton.setVisibility(View.VISIBLE);
                    fragment.quickControlsProgress.setVisibility(View.GONE);
                    Toast.makeText(fragment.requireContext(), "Saved Failed", Toast.LENGTH_SHORT).show();
                    FirebaseAnalytics.getInstance(fragment.requireActivity()).logEvent("error_saved_recording_file", null);
                }
            }
        });
    }

    public void onSaveSucceeded(String filePath) {
        Log.d("FireRecorder", "Save record file success, the file path is" + filePath);
        this.handler.post(new Runnable() {
            public void run() {
                RecordCallback callback = RecorderController.this.listener;
                if (callback != null) {
                    ((RecorderFragment) callback).saveRecording(filePath);
                }
            }
        });
    }

    //====================================================================================================/
    //Stop Recording
    public void stop() {
        Log.e("FireRecorder", "Stop Recorder is called");
        // After a pause the read thread has left its loop without finishing the file, so it is
        // finished here and the UI reset directly; state stays PAUSE. Otherwise STOP is set first
        // so the ending read thread finishes the file and PauseUiTask resets the UI.
        if (this.state == RecorderState.PAUSE) {
            this.wavWriter.finishWavFile();
            this.handler.post(new Runnable() {
                public void run() {
                    RecordCallback callback = RecorderController.this.listener;
                    if (callback != null) {
                        ((RecorderFragment) callback).resetRecorderUi();
                    }
                }
            });
            return;
        }
        this.state = RecorderState.STOP;
        this.recorder.stop();
    }

    public void onRecordError(final int errorCode) {
        // The partial file is closed and deleted only when saving with an open file; both
        // references are then cleared.
        if (this.saveToFile && this.wavWriter.randomAccessFile != null) {
            File file = this.wavWriter.wavFile;
            if (file != null) {
                try {
                    this.wavWriter.randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    this.wavWriter.wavFile.delete();
                }
                this.wavWriter.randomAccessFile = null;
                this.wavWriter.wavFile = null;
            }
        }
        // Code 1 comes from a read that does not fill the buffer and code 3 from start after
        // initialize fails; an unknown code leaves the message empty, so the toast reads just
        // "Error: ".
        this.handler.post(new Runnable() {
            public void run() {
                String errorMsg = "";
                switch (errorCode) {
                    case 0:
                        errorMsg = "Exception occurred";
                        break;
                    case 1:
                        errorMsg = "Recorder.read() failed";
                        break;
                    case 2:
                        errorMsg = "Set recorder failed, because no RECORD_AUDIO permission was granted";
                        break;
                    case 3:
                        errorMsg = "Error initializing the recording";
                        break;
                }
                RecordCallback callback = RecorderController.this.listener;
                if (callback != null) {
                    RecorderFragment fragment = (RecorderFragment) callback;
                    fragment.playPauseButton.setVisibility(View.VISIBLE);
                    fragment.quickControlsProgress.setVisibility(View.GONE);
                    Toast.makeText(fragment.requireContext(), "Error: " + errorMsg, Toast.LENGTH_SHORT).show();
                    FirebaseAnalytics.getInstance(fragment.requireActivity()).logEvent("record_error", null);
                }
            }
        });
    }

    //====================================================================================================/
    //Resume recording
    public void resume() {
        try {
            // CONTINUE makes notifyStarted keep the current file and frame count and makes the
            // start UI task resume the timer.
            this.state = RecorderState.CONTINUE;
            this.recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //====================================================================================================/
    //Check RECORD_AUDIO permission
    public final boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(this.context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    //====================================================================================================/
    //pause Recording
    public void pause() {
        try {
            // PAUSE is set before the recorder stops so the ending read thread keeps the WAV file
            // open and posts the paused UI.
            this.state = RecorderState.PAUSE;
            this.recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        Log.e("FireRecorder", "Start Recorder is called");
        // START makes notifyStarted open a new WAV file when saving and reset frameCount.
        this.state = RecorderState.START;
        this.recorder.start();
        Log.e("FireRecorder", "Recorder Started");
    }

    public interface RecordCallback {

    }

    public static class AudioSettingsHolder {
        public static AudioSettingsHolder instance;
        public AudioSettings settings;

        /**
         * Lazily creates a holder whose settings are null if the controller has not created one;
         * callers then return early.
         */
        public static AudioSettingsHolder getInstance() {
            if (instance != null) {
                return instance;
            }
            instance = new AudioSettingsHolder();
            return instance;
        }

        /**
         * Switches the device's audio mode to MODE_IN_COMMUNICATION and takes the sample rate from
         * the output sample-rate property; without an AudioManager the sample rate stays 0.
         */
        public AudioSettingsHolder(Context context) {
            this.settings = new AudioSettings();
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            this.settings.audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
            this.settings.audioMode = AudioManager.MODE_IN_COMMUNICATION;
            if (mAudioManager != null) {
                mAudioManager.setMode(this.settings.audioMode);
                this.settings.sampleRate = Integer.parseInt(mAudioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE"));
                this.settings.setBufferSize(Integer.parseInt(mAudioManager.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER")));
            }
            // WavFileWriter treats only exact matches with AudioFormat.CHANNEL_IN_MONO and
            // ENCODING_PCM_16BIT as mono and 16-bit, so these values decide the header.
            this.settings.channelConfig = AudioFormat.CHANNEL_IN_MONO;
            this.settings.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }

        // Leaves the settings unset
        public AudioSettingsHolder() {
        }
    }

    /**
     * START and CONTINUE differ in whether a new file is opened and which UI layout is shown;
     * PAUSE and STOP differ in whether the file is finished.
     */
    public enum RecorderState {
        START,
        PAUSE,
        CONTINUE,
        STOP
    }
}
