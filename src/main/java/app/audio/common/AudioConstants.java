/*
 * Holds shared storage paths, the column list for audio queries, size limits and the home screen
 * sections.
 */
package app.audio.common;

import android.os.Environment;

import com.brivavel.highsound.R;

public class AudioConstants {

    /**
     * Resolved once when the class loads, from the shared external Music directory.
     */
    public static final String MUSIC_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MUSIC).getAbsolutePath();
    /**
     * Folder for recordings under the Music directory; RecordingFileManager builds .wav paths in
     * it and creates it when absent.
     */
    public static final String APP_DIR = MUSIC_DIR + "/Highsound";

    // the last entry packs several columns into a single projection element
    public static final String[] AUDIO_PROJECTION = new String[] {
            "_id",
            "title",
            "duration",
            "album_id",
            "_display_name,_data,_size,date_added" };

    public static String SIZE_UNIT = "MB";
    public static int MAX_CACHE_SIZE = 100;
    public static int WARN_SIZE = 50;
    // Longest shuffle history that SoundService keeps before starting it again.
    public static int MAX_QUEUE_SIZE = 50;

    /**
     * Each home section pairs a drawable and a string resource for its icon and title.
     */
    public enum HomeSection {

        SHUFFLE_SOUND(R.drawable.ic_shuffle, R.string.section_shuffle_sound, 0),
        MY_RECORDINGS(R.drawable.ic_audiotrack_white, R.string.section_my_recordings, 1),
        AUDIO_LIBRARY(R.drawable.ic_library_music_black, R.string.section_others, 2);
        public final int iconRes;
        public final int titleRes;


        HomeSection(int iconRes, int titleRes, int id) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }
}
