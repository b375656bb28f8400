// Host stand-in for the media player's knowledge of each track: Robolectric's ShadowMediaPlayer
// plays only data sources it has media info for. This answers for media store row uris with
// that row's duration.
package host;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayerMedia {

    public static void install(Context context) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try (Cursor rows = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "duration"}, null, null, null)) {
                while (rows.moveToNext()) {
                    String uri = ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rows.getLong(0)).toString();
                    if (DataSource.toDataSource(uri).equals(dataSource)) {
                        return new ShadowMediaPlayer.MediaInfo(rows.getInt(1), 0);
                    }
                }
            }
            return null;
        });
    }
}
