// Host stand-in for the device's media store: a small SQLite-backed provider for authority
// "media" with the audio table's columns, _data unique as on a device. Robolectric has none.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Registers the provider with Robolectric for authority "media".
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds the row of a sound file that is on storage, as the media scanner would.
     */
    public static Uri addSound(android.content.Context context, File file, String title,
                               long durationMs, long albumId, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("duration", durationMs);
        values.put("album_id", albumId);
        values.put("_display_name", file.getName());
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("date_added", dateAdded);
        return context.getContentResolver().insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper open an in-memory database, so rows last only as long
        // as this provider, unlike the device's media store, which keeps them on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " title TEXT, duration INTEGER, album_id INTEGER, _display_name TEXT,"
                        + " _data TEXT UNIQUE NOT NULL, _size INTEGER, date_added INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * A row uri (ending in a number) narrows the selection to that row; see args.
     */
    private static String where(Uri uri, String selection) {
        if (rowId(uri) == null) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = rowId(uri);
        if (id == null) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1]
                : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = id;
        return args;
    }

    private static String rowId(Uri uri) {
        String id = uri.getLastPathSegment();
        return id != null && id.matches("\\d+") ? id : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Every uri reads the one audio table; unlike the device's store, an images or video
        // collection uri gets audio rows too.
        return db.query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow("audio", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return "audio/*";
    }
}
