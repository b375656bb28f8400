package app.audio.recorder;

/**
 * Receives the WAV writer's results; WavFileWriter casts it to RecorderController.
 */
public interface SaveListener {
}
