package app.audio.recorder;

/**
 * Receives the recorder's events; AudioRecorder casts it to RecorderController.
 */
public interface RecorderListener {
}
