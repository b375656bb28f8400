package app.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.provider.MediaStore;

import app.audio.common.AudioConstants;
import app.audio.common.RecordingFileManager;
import app.player.models.Sound;

import com.brivavel.highsound.views.activities.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's static helpers: media store queries, rename and delete, uris, time formats and blur.
 */
public class SoundUtils {

    /**
     * Whether an activity can show the system audio-effects panel.
     */
    public static boolean canShowEqualizer(Context context) {
        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        return effects.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Queries the media store's audio table; a null uri means the external audio table.
     */
    public static Cursor queryAudio(Context context, Uri uri, String[] projection,
                                    String selection, String[] args, String sort) {
        return context.getContentResolver().query(
                uri != null ? uri : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, sort);
    }

    /**
     * Reads rows of AudioConstants.AUDIO_PROJECTION as sounds and closes the cursor.
     */
    public static List<Sound> readSounds(Cursor cursor) {
        List<Sound> sounds = new ArrayList<>();
        // The size is shown in SIZE_UNIT: KB, MB or GB.
        double unit = Math.pow(1024, "BKMG".indexOf(AudioConstants.SIZE_UNIT.charAt(0)));
        try {
            while (cursor.moveToNext()) {
                double size = cursor.getLong(cursor.getColumnIndexOrThrow("_size")) / unit;
                sounds.add(new Sound(
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("album_id")),
                        "", "",
                        Math.round(size * 100) / 100.0,
                        cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
            }
        } finally {
            cursor.close();
        }
        return sounds;
    }

    /**
     * Sounds inside dir (outside false) or elsewhere (outside true) whose title contains query
     * when it is given, newest first, at most limit of them (-1: all).
     */
    public static List<Sound> findSounds(Context context, String dir, boolean outside,
                                         String query, int limit) {
        String selection = outside ? "_data NOT LIKE ?" : "_data LIKE ?";
        List<String> args = new ArrayList<>();
        args.add(dir + "/%");
        if (query != null) {
            selection += " AND title LIKE ?";
            args.add("%" + query + "%");
        }
        List<Sound> sounds = readSounds(queryAudio(context, null, AudioConstants.AUDIO_PROJECTION,
                selection, args.toArray(new String[0]), "date_added DESC"));
        return limit < 0 || sounds.size() <= limit ? sounds : sounds.subList(0, limit);
    }

    /**
     * Renames the sound's file and its media store row. A missing row throws the cursor's
     * CursorIndexOutOfBoundsException, and a taken name SQLiteConstraintException.
     */
    public static boolean renameSound(Context context, int id, String newName) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        String path;
        Cursor cursor = queryAudio(context, uri, new String[]{"_data"}, null, null, null);
        try {
            cursor.moveToFirst();
            path = cursor.getString(0);
        } finally {
            cursor.close();
        }
        File file = new File(path);
        File target = new File(file.getParent(), newName + "." + extension(path));
        ContentValues values = new ContentValues();
        values.put("title", newName);
        values.put("_display_name", target.getName());
        values.put("_data", target.getAbsolutePath());
        // The row goes first, so a taken name fails before any file is moved.
        boolean updated = context.getContentResolver().update(uri, values, null, null) > 0;
        if (updated) {
            RecordingFileManager.getInstance().renameFile(file, target);
        }
        return updated;
    }

    /**
     * Deletes the sound's file and row, then has the activity's lists drop that row.
     */
    public static void deleteSound(Uri path, Context activity, int id, int pos,
                                   DialogInterface dialog, int which) {
        RecordingFileManager.getInstance().deleteFile(new File(path.getPath()));
        activity.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                null, null);
        ((BaseActivity) activity).onSoundDeleted(id, pos);
    }

    public static Uri soundUri(Context context, long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static Uri albumArtUri(long albumId) {
        return ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * A duration in milliseconds as m:ss.
     */
    public static String formatDuration(long ms) {
        return formatSeconds(ms / 1000);
    }

    /**
     * An elapsed time in seconds as m:ss.
     */
    public static String formatSeconds(long seconds) {
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A blurred copy of the bitmap: a box blur of the given radius, across then down.
     */
    public static Drawable blur(Bitmap bitmap, Context context, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = boxBlur(boxBlur(pixels, width, height, radius, 1, width),
                width, height, radius, width, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * Averages each pixel with radius neighbours on either side along one axis: step is the
     * distance between neighbours, lineStep between the starts of the lines.
     */
    private static int[] boxBlur(int[] in, int width, int height, int radius, int step,
                                 int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? height : width;
        int length = step == 1 ? width : height;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16
                        | (g / count) << 8 | b / count;
            }
        }
        return out;
    }

    /**
     * The file's extension without its dot.
     */
    public static String extension(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /**
     * The file's name without its folder and extension.
     */
    public static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
