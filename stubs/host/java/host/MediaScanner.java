// Host stand-in for the device's media scanner: Robolectric's MediaScannerConnection only notes
// the paths. This also adds the media store row of a scanned file that is there, or drops the row
// of one that is gone, and calls back with the file's row uri, or null when it has none, as the
// device's does. Named in robolectric.properties, so every run has it.
package host;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@Implements(MediaScannerConnection.class)
public class MediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (String path : paths) {
            Uri uri = scan(context, new File(path));
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    /**
     * Adds the row of a file that is there and has none, or drops the row of a file that is
     * gone; returns the file's row uri, or null when the file is gone.
     */
    private static Uri scan(Context context, File file) {
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Long id = null;
        try (Cursor row = context.getContentResolver().query(table, new String[]{"_id"},
                "_data = ?", new String[]{file.getAbsolutePath()}, null)) {
            if (row.moveToFirst()) {
                id = row.getLong(0);
            }
        }
        if (file.exists() && id == null) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            return MediaStoreProvider.addSound(context, file, dot < 0 ? name : name.substring(0, dot),
                    durationMs(file), 0, System.currentTimeMillis() / 1000);
        }
        if (!file.exists() && id != null) {
            context.getContentResolver().delete(ContentUris.withAppendedId(table, id), null, null);
        }
        return file.exists() ? ContentUris.withAppendedId(table, id) : null;
    }

    /**
     * A WAV's length: its data chunk's size over the byte rate in its fmt chunk. 0 for other files.
     */
    private static long durationMs(File file) {
        ByteBuffer wav;
        try {
            wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException e) {
            return 0;
        }
        if (wav.limit() < 12 || !"RIFF".equals(chunkId(wav, 0)) || !"WAVE".equals(chunkId(wav, 8))) {
            return 0;
        }
        int byteRate = 0;
        for (int at = 12; at + 8 <= wav.limit(); at += 8 + wav.getInt(at + 4) + (wav.getInt(at + 4) & 1)) {
            if ("fmt ".equals(chunkId(wav, at)) && at + 20 <= wav.limit()) {
                byteRate = wav.getInt(at + 16);
            } else if ("data".equals(chunkId(wav, at)) && byteRate > 0) {
                return (wav.getInt(at + 4) & 0xffffffffL) * 1000 / byteRate;
            }
        }
        return 0;
    }

    private static String chunkId(ByteBuffer wav, int at) {
        return new String(wav.array(), at, 4, StandardCharsets.US_ASCII);
    }
}
