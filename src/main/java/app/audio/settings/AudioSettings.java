/*
 * Plain holder for capture source, audio mode, sample rate, channel configuration and sample
 * format values.
 */
package app.audio.settings;

import java.io.Serializable;

public class AudioSettings implements Serializable {

    public int audioSource;
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
    public void setBufferSize(int prop) {
    }
    public int audioMode;
}
