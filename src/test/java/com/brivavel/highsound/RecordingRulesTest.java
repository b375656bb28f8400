/*
 * Checks three recording rules against the real classes: the WAV header that WavFileWriter writes
 * from the current audio settings, the byte order ShortConverter gives samples, and how
 * RecordingFileManager names recordings and builds their paths in the app's folder.
 */
package com.brivavel.highsound;

import android.media.AudioFormat;

import app.audio.common.AudioConstants;
import app.audio.common.RecordingFileManager;
import app.audio.recorder.RecorderController.AudioSettingsHolder;
import app.audio.recorder.WavFileWriter;
import app.audio.settings.AudioSettings;
import app.util.bytes.ShortConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordingRulesTest {

    @Test
    public void wavHeaderFollowsTheSettingsAndSizesArePatchedOnClose() throws Exception {
        // AudioSettingsHolder.instance is static and outlives this test, so it is saved here and
        // put back in the finally block whatever the assertions do.
        AudioSettingsHolder previous = AudioSettingsHolder.instance;
        try {
            AudioSettingsHolder.instance = new AudioSettingsHolder();
            File wav = new File(AudioConstants.APP_DIR, "rule.wav");
            WavFileWriter writer = new WavFileWriter(null);
            writer.filePath = wav.getPath();
            // Without settings no file is made.
            writer.startWriting();
            assertNull(writer.randomAccessFile);
            assertFalse(wav.exists());

            AudioSettings settings = new AudioSettings();
            settings.sampleRate = 8000;
            settings.audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            settings.channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            AudioSettingsHolder.instance.settings = settings;
            writer.startWriting();
            // Ten data bytes go straight to the open file, so finishWavFile has to patch the sizes
            // from what the file now holds.
            writer.randomAccessFile.write(new byte[10]);
            writer.finishWavFile();

            ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            // Stereo 8-bit at 8000 Hz: 44 header bytes plus 10 data bytes make 54; the RIFF size
            // is 36 + 10 = 46, the byte rate 8000 × 2 channels × 1 byte = 16000, and the block
            // align 2 × 1 = 2.
            assertEquals(54, wav.length());
            assertEquals(46, header.getInt(4));
            assertEquals(2, header.getShort(22));
            assertEquals(8000, header.getInt(24));
            assertEquals(16000, header.getInt(28));
            assertEquals(2, header.getShort(32));
            assertEquals(8, header.getShort(34));
            assertEquals(10, header.getInt(40));
        } finally {
            AudioSettingsHolder.instance = previous;
        }
    }

    @Test
    public void samplesAreStoredInTheMachinesByteOrder() {
        short[] samples = {0x1234, (short) 0xFFFE, 0};
        // The expected bytes come from a buffer in the platform's native order, so the test holds
        // on little- and big-endian machines alike; 0xFFFE covers a negative short.
        ByteBuffer expected = ByteBuffer.allocate(6).order(ByteOrder.nativeOrder());
        for (short sample : samples) {
            expected.putShort(sample);
        }
        assertArrayEquals(expected.array(), new ShortConverter().toBytes(samples));
    }

    @Test
    public void defaultNameAndFilePath() {
        RecordingFileManager files = RecordingFileManager.getInstance();
        String name = files.createDefaultName(Device.app());
        assertTrue(name, name.matches("Record_\\d{14}"));
        assertEquals(AudioConstants.APP_DIR + "/take.wav", files.buildFilePath(Device.app(), "take"));
        // An empty name falls back to a default name in the same Record_ form.
        assertTrue(files.buildFilePath(Device.app(), "")
                .matches(AudioConstants.APP_DIR + "/Record_\\d{14}\\.wav"));
    }
}
