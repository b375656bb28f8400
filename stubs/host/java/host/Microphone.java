// Host stand-in for the microphone: Robolectric's AudioRecord reads from a settable source; this
// one gives a 440 Hz tone at the record's sample rate, paced as a microphone is.
package host;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

public class Microphone implements ShadowAudioRecord.AudioRecordSource {

    private final int sampleRate;
    private long sample = 0;

    public Microphone(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public static void install() {
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new Microphone(record.getSampleRate()));
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
                                boolean isBlocking) {
        try {
            // A buffer of samples takes its own length of time to arrive.
            Thread.sleep(sizeInShorts * 1000L / sampleRate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
        for (int i = 0; i < sizeInShorts; i++, sample++) {
            audioData[offsetInShorts + i] =
                    (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / sampleRate));
        }
        return sizeInShorts;
    }
}
