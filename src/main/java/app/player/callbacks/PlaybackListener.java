/*
 * Callback for when playback starts and when it stops.
 */
package app.player.callbacks;

public interface PlaybackListener {

    void onPlaybackStopped();

    void onPlaybackStarted();

}
