/*
 * Writes a PCM WAV file in two steps. createWavFile, reached through startWriting, writes a
 * 44-byte header with zero size fields and leaves the file open for the read thread to append
 * samples. closeWavFile, reached through finishWavFile, fills in both sizes from the final length
 * and closes the file, with results and I/O failures going to the controller.
 */
package app.audio.recorder;

import android.media.AudioFormat;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileWriter
{
    public File wavFile;
    public RandomAccessFile randomAccessFile;
    public String filePath;
    public SaveListener listener;

    /**
     * Returns without opening anything when the path is empty or the settings are missing, leaving
     * randomAccessFile unchanged.
     */
    public final void createWavFile(String path) throws IOException
    {
        if(TextUtils.isEmpty(path))
        {
            return;
        }
        if(RecorderController.AudioSettingsHolder.getInstance().settings==null)
        {
            return;
        }

        wavFile = new File(path);

        if (wavFile.exists())
        {
            wavFile.delete();
        }
        else
        {
            File parent = wavFile.getParentFile();
            if(!parent.exists())
            {
                parent.mkdirs();
            }
        }

        // Anything other than ENCODING_PCM_16BIT is written as 8-bit, and anything other than
        // CHANNEL_IN_MONO as two channels.
        int bitPersample= RecorderController.AudioSettingsHolder.getInstance().settings.audioFormat==AudioFormat.ENCODING_PCM_16BIT?16:8;
        int channelCount= RecorderController.AudioSettingsHolder.getInstance().settings.channelConfig==AudioFormat.CHANNEL_IN_MONO?1:2;
        int sampleRate= RecorderController.AudioSettingsHolder.getInstance().settings.sampleRate;

        randomAccessFile=new RandomAccessFile(wavFile,"rw");
        randomAccessFile.setLength(0);
        randomAccessFile.writeBytes("RIFF");// ChunkId
        // Placeholder filled in by closeWavFile once the length is known.
        randomAccessFile.writeInt(0); //ChunkSize
        randomAccessFile.writeBytes("WAVE"); // Format

        randomAccessFile.writeBytes("fmt ");// SubChunkID
        // RandomAccessFile writes big-endian, so numeric fields are byte-reversed into the
        // little-endian order WAV uses; the ASCII tags need no change.
        randomAccessFile.writeInt(Integer.reverseBytes(16)); // SubChunkSize
        randomAccessFile.writeShort(Short.reverseBytes((short) 1));//AudioFormat 1
        randomAccessFile.writeShort(Short.reverseBytes((short)channelCount));// NumChannels
        randomAccessFile.writeInt(Integer.reverseBytes(sampleRate)); // SampleRate
        // For 48000 Hz 16-bit mono: byte rate 48000*16*1/8 = 96000 and block align 1*16/8 = 2.
        randomAccessFile.writeInt(Integer.reverseBytes(sampleRate*bitPersample*channelCount/8)); //ByteRate
        randomAccessFile.writeShort(Short.reverseBytes((short) (channelCount*bitPersample/8))); //BlockAlign
        randomAccessFile.writeShort(Short.reverseBytes((short) bitPersample)); //BitsPerSample

        randomAccessFile.writeBytes("data"); // SubChunkID2
        randomAccessFile.writeInt(0); //SubChunk2Size
    }
    public WavFileWriter(SaveListener listener)
    {
        this.listener = listener;
    }

    public void finishWavFile()
    {
        try
        {
            closeWavFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if(listener != null)
            {
                ((RecorderController) listener).onSaveFailed(e.toString());
            }
        }
    }

    /**
     * With no open file this reports a failure and returns; the finally block closes and clears
     * the file whether or not the size writes succeed.
     */
    public final void closeWavFile() throws IOException
    {
        try
        {
            if (randomAccessFile == null)
            {
                if(listener!=null)
                {
                    ((RecorderController) listener).onSaveFailed("File save ic_error exception occurs");
                }
                return;
            }
            // Offsets 4 and 40 hold the RIFF and data sizes; e.g. 96000 bytes of samples give a
            // length of 96044, so 96036 and 96000 are written.
            randomAccessFile.seek(4); // Write RIFF block size

            randomAccessFile.writeInt(Integer.reverseBytes((int) (randomAccessFile.length() - 8)));
            randomAccessFile.seek(40);// Write data block size
            randomAccessFile.writeInt(Integer.reverseBytes((int) (randomAccessFile.length() - 44)));

            if(listener!=null)
            {
                ((RecorderController) listener).onSaveSucceeded(filePath);
            }
        }
        finally {
            if (randomAccessFile != null)
            {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        }
    }
    /**
     * Uses filePath as set beforehand; an IOException is reported as a save failure instead of
     * propagating.
     */
    public void startWriting()
    {
        try
        {
            createWavFile(filePath);
        }catch(IOException e)
        {
            e.printStackTrace();
            if(listener!=null)
            {
                ((RecorderController) listener).onSaveFailed(e.toString());
            }
        }
    }
}
