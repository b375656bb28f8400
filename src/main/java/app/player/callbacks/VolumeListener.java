package app.player.callbacks;

/**
 * Receives volume position and mode; release frees what the listener holds.
 */
public interface VolumeListener {

    void setVolume(int pos);

    void setMode(int mode);

    void release();

}
