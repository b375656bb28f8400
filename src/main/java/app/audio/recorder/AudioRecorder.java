/*
 * Captures audio for RecorderController on a background thread: start checks the RECORD_AUDIO
 * permission, builds an AudioRecord from the shared settings and launches readTask. readTask
 * attaches the available audio effects, reads fixed-size buffers, feeds each full one to the
 * waveform view and, when saving, appends it to the open WAV file. stop only flips the volatile
 * state. The read thread then leaves its loop, releases the AudioRecord, finishes the file when
 * the controller is stopping, and posts PauseUiTask. Errors go back to the controller as numeric
 * codes, and initialize and release lock this object so building and releasing a record do not
 * interleave.
 */
package app.audio.recorder;

import android.content.Context;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import app.util.bytes.ShortConverter;
import app.ui.player.RecorderFragment;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Every callback casts listener to RecorderController, so any other RecorderListener fails with a
 * ClassCastException on the first call that reaches it.
 */
public class AudioRecorder extends BaseAudioRecorder {

    public AudioRecorder(Context context, RecorderListener listener) {
        this.listener = listener;

    }
    public Thread recordThread = null;

    /**
     * Sized in elements to the value AudioRecord.getMinBufferSize returns and reused by every
     * read; a read counts as good only when it fills this whole array.
     */
    public short[] audioBuffer;
    /**
     * Volatile because start and stop write it on the caller's thread while the read thread polls
     * it once per loop.
     */
    public volatile RecordingState state;
    public RecorderListener listener;

    public static void reportError(AudioRecorder recorder, int errorCode) {
        RecorderListener callback = recorder.listener;
        if (callback != null) {
            ((RecorderController) callback).onRecordError(errorCode);
        }
    }

    /**
     * Returns true when there is no listener to ask. Without the permission it reports code 2
     * before returning false, so start stops there without building a record or a thread.
     */
    public final boolean checkPermission() {
        if (this.listener != null) {
            RecorderController recoderController = (RecorderController) this.listener;
            if (!recoderController.hasRecordPermission()) {
                Log.e("FireRecorder", "Set recorder failed,because no RECORD_AUDIO permission was granted");
                recoderController.onRecordError(2);
            }
            return recoderController.hasRecordPermission();
        }
        return true;
    }

    public final void notifyError(int errorCode) {
        if (this.listener != null) {
            RecorderController recoderController = (RecorderController) this.listener;
            recoderController.onRecordError(errorCode);
        }
    }

    /**
     * Opens a new WAV file and zeroes frameCount only for a fresh START; on CONTINUE the file
     * opened earlier stays open and keeps growing, and frameCount keeps counting. The start UI
     * task is posted in both cases, and the result is always true.
     */
    public final boolean notifyStarted() {
        if (this.listener != null) {
            RecorderController recoderController = (RecorderController) this.listener;
            if (recoderController.state.equals(RecorderController.RecorderState.START)) {
                if (recoderController.saveToFile) {
                    recoderController.wavWriter.startWriting();
                }
                recoderController.frameCount = 0;
            }
            recoderController.handler.post(new RecordStartedUiTask(recoderController));
        }
        return true;
    }

    /**
     * Returns false with no side effect when the listener or the shared settings are missing. A
     * record that fails to reach STATE_INITIALIZED is released and reported as code 2, and the
     * thrown exception turns into false, so start then also reports code 3.
     */
    public final boolean initialize() {
        synchronized (this)
        {
            try
            {

                if(listener==null) {
                    Log.e("FireRecorder","Error Callback is  null");
                    return false;
                }
                if(RecorderController.AudioSettingsHolder.getInstance().settings==null)
                {
                    Log.e("FireRecorder","Error AudioSettings is null");
                    return false;
                }

                int audioSource=RecorderController.AudioSettingsHolder.getInstance().settings.audioSource;

                int sampleRate=RecorderController.AudioSettingsHolder.getInstance().settings.sampleRate;
                int audioFormat=RecorderController.AudioSettingsHolder.getInstance().settings.audioFormat;
                int channelConfig=RecorderController.AudioSettingsHolder.getInstance().settings.channelConfig;

                int bufferSize= AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

                audioBuffer=new short[bufferSize];

                // A record left from an earlier start is stopped and released before its reference
                // is overwritten.
                if(audioRecord!=null)
                {
                    release();
                }

                audioRecord=new AudioRecord(audioSource,sampleRate,channelConfig,audioFormat,bufferSize);
                if(audioRecord.getState()!=AudioRecord.STATE_INITIALIZED)
                {
                    Log.e("FireRecorder","AudioRecord initialization failed,because of no RECORD permission or unavailable AudioRecord ");
                    audioRecord.release();
                    audioRecord=null;
                    notifyError(2);
                    throw new Exception("AudioRecord initialization failed");
                }
                return true;
            }catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        return false;
    }

    public void start()
    {
        // A resume waits for the read thread of the pause before it to end, so that thread
        // neither reads from nor releases the new AudioRecord.
        Thread previous = this.recordThread;
        if (previous != null) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Set before the new thread exists, because readTask's read loop runs only while this is
        // START.
        this.state=RecordingState.START;
        synchronized (this)
        {
            try
            {
                if(!checkPermission())
                {
                    return;
                }
                if(initialize())
                {
                    Log.e("FireRecorder","initializeRecord");
                    notifyStarted();
                    // Each start makes a new read thread; the earlier one has ended above.
                    recordThread=new Thread(readTask);
                    recordThread.start();
                }
                else {
                    Log.e("FireRecorder","UnInitializeRecord");
                    notifyError(3);
                }

            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Stops and releases the record under the lock and clears the field that readTask checks
     * before each early read. A failure in stop or release is logged and the field is cleared
     * anyway.
     */
    public final void release()
    {
        Log.i("FireRecorder","unInitializeRecord");
        synchronized (this)
        {
            if(audioRecord!=null)
            {
                try
                {
                    audioRecord.stop();
                    audioRecord.release();
                }catch(Exception e)
                {
                    e.printStackTrace();
                    Log.e("FireRecorder","mAudioRecord release ic_error!");
                }
                audioRecord=null;
            }
        }
    }
    /**
     * This only changes state; the read thread sees it at its next loop check and releases the
     * AudioRecord itself. The thread is kept, so that the next start can wait for it.
     */
    public void stop() {

        synchronized (this)
        {
            this.state=RecordingState.STOP;
        }
    }

    public enum RecordingState
    {
        START,
        STOP
    }
    /**
     * Runs once per start on its own thread: start capture and attach effects, give up with code 2
     * if capture did not start, discard two buffers, loop until state leaves START, then clean up
     * and tell the UI.
     */
    public Runnable readTask=new Runnable()
    {
        @Override
        public void run()
        {
            AudioRecord record = AudioRecorder.this.audioRecord;
            if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    AudioRecorder.this.audioRecord.stop();
                    AudioRecorder.this.audioRecord.startRecording();
                    // Each effect is created on this record's session and the returned instance is
                    // not stored; the log lines only report availability.
                    int audioSessionId = AudioRecorder.this.audioRecord.getAudioSessionId();
                    String suppressionMessage;
                    if (!NoiseSuppressor.isAvailable()) {
                        suppressionMessage = "This device does not support sound suppression";
                    } else {
                        NoiseSuppressor.create(audioSessionId);
                        suppressionMessage = "This devices support sound suppression";
                    }
                    Log.e("Warning", suppressionMessage);
                    String echoMessage;
                    if (!AcousticEchoCanceler.isAvailable()) {
                        echoMessage = "This device does not support echo suppression";
                    } else {
                        AcousticEchoCanceler.create(audioSessionId);
                        echoMessage = "This device is compatible";
                    }
                    Log.e("Warning", echoMessage);
                    String gainMessage;
                    if (!AutomaticGainControl.isAvailable()) {
                        gainMessage = "This device does not support sound gain";
                    } else {
                        AutomaticGainControl.create(audioSessionId);
                        gainMessage = "This device support sound gain";
                    }
                    Log.e("Warning", gainMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while starting or attaching effects reports error 0 and releases
                    // the record, so the read loop is skipped and cleanup still runs.
                    reportError(AudioRecorder.this, 0);
                    AudioRecorder.this.release();
                }
            }
            // Recording did not start although the recorder is initialized
            AudioRecord startedRecord = AudioRecorder.this.audioRecord;
            if (startedRecord != null && startedRecord.getState() == AudioRecord.STATE_INITIALIZED
                    && AudioRecorder.this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                Log.e("FireRecorder", "No recorder permission or recorder is not available right now");
                reportError(AudioRecorder.this, 2);
                AudioRecorder.this.release();
            }
            // Read and drop the first two buffers
            for (int i = 0; i < 2; i++) {
                AudioRecord current = AudioRecorder.this.audioRecord;
                // A record released by the failure paths above ends the run here, skipping the
                // read loop and going straight to cleanup.
                if (current == null) {
                    AudioRecorder.this.state = RecordingState.STOP;
                    break;
                }
                short[] buffer = AudioRecorder.this.audioBuffer;
                current.read(buffer, 0, buffer.length);
            }
            while (AudioRecorder.this.state == RecordingState.START) {
                int read;
                try {
                    // On an exception, read is set to 0, which also fails the full-buffer test
                    // below, so code 1 follows code 0.
                    read = AudioRecorder.this.audioRecord.read(AudioRecorder.this.audioBuffer, 0, AudioRecorder.this.audioBuffer.length);
                } catch (Exception e) {
                    AudioRecorder.this.state = RecordingState.STOP;
                    reportError(AudioRecorder.this, 0);
                    read = 0;
                }
                short[] buffer = AudioRecorder.this.audioBuffer;
                // Only a read that fills the whole array counts; e.g. with a 3840-sample array, a
                // count of 3840 keeps recording, while 1000 or a negative error code reports 1 and
                // stops.
                if (read == buffer.length) {
                    RecorderController recoderController = (RecorderController) AudioRecorder.this.listener;
                    recoderController.frameCount++;
                    if (ShortConverter.instance == null) {
                        ShortConverter.instance = new ShortConverter();
                    }
                    // The shared converter is created lazily on first use; the bytes it returns
                    // are what gets appended to the file.
                    byte[] toStore = ShortConverter.instance.toBytes(buffer);
                    RecorderController.RecordCallback callback = recoderController.listener;
                    ((RecorderFragment) callback).waveView.addSamples(buffer, buffer.length);
                    if (recoderController.saveToFile) {
                        WavFileWriter wavWriter = recoderController.wavWriter;
                        RandomAccessFile file = wavWriter.randomAccessFile;
                        // With no open file the frame is shown but not written, and reading
                        // continues.
                        if (file == null) {
                            continue;
                        }
                        try {
                            file.write(toStore, 0, toStore.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed write is reported through the writer's listener but does
                            // not stop recording.
                            SaveListener saveListener = wavWriter.listener;
                            if (saveListener != null) {
                                ((RecorderController) saveListener).onSaveFailed(e.toString());
                            }
                        }
                    }
                    continue;
                }
                reportError(AudioRecorder.this, 1);
                AudioRecorder.this.state = RecordingState.STOP;
            }
            // Cleanup runs however the loop ended. The file is finished only when the controller's
            // state is STOP, so after a pause it stays open for resume to append to; PauseUiTask
            // then picks the paused or stopped UI from that same state.
            Log.e("FireRecorder", "Out of the reading while loop,i'm going to stop");
            AudioRecorder.this.release();
            RecorderListener callback = AudioRecorder.this.listener;
            if (callback != null) {
                RecorderController recoderController = (RecorderController) callback;
                if (recoderController.saveToFile && recoderController.state.equals(RecorderController.RecorderState.STOP)) {
                    recoderController.wavWriter.finishWavFile();
                }
                recoderController.handler.post(new PauseUiTask(recoderController));
            }
        }
    };


}
