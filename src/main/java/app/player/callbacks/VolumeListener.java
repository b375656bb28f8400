package app.player.callbacks;

/**
 * Hears the sound service's playback events; position is the index of the song they concern.
 */
public interface VolumeListener {

    void onPlayStateChanged(int position);

    void onTrackChanged(int position);

    void onPrepared();

}
