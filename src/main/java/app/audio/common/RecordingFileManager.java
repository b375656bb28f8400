/*
 * Builds paths for .wav recordings under AudioConstants.APP_DIR and creates, deletes, renames and
 * checks files there, reached through one lazily created shared instance. buildFilePath turns a
 * name into a full path, falling back to a timestamped default name when the name is empty, and
 * createDirectory makes the folder when it is absent.
 */
package app.audio.common;

import android.content.Context;
import android.util.Log;

import app.player.callbacks.NameProvider;

import com.brivavel.highsound.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordingFileManager implements NameProvider {

    public static RecordingFileManager instance;

    /**
     * Appends the current time as yyyyMMddHHmmss to the record string, so default names made in
     * different seconds differ.
     */
    public String createDefaultName(Context context) {
        return context.getString(R.string.record)
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static RecordingFileManager getInstance() {
        if (instance == null) {
            instance = new RecordingFileManager();
        }
        return instance;
    }

    /**
     * Example: fileName "take1" gives APP_DIR + "/take1.wav"; an empty name gives the default name
     * plus ".wav"; a null name throws at isEmpty.
     */
    public String buildFilePath(Context context, String fileName) {
        String filePath = AudioConstants.APP_DIR + "/";
        if (fileName.isEmpty()) {
            filePath += createDefaultName(context);
            filePath += ".wav";
        } else {
            filePath += fileName;
            filePath += ".wav";
        }
        return filePath;
    }

    public void createDirectory() {
        File folder = new File(AudioConstants.APP_DIR);
        if (!(folder.exists())) {
            // mkdirs also creates missing parent folders; a failure is only logged, not thrown.
            if (!(folder.mkdirs())) {
                Log.e("FILE", "File don't created");
            }
        }
    }

    /**
     * Returns true when the file is gone afterwards, whether deleted now or absent from the start;
     * false only when delete fails.
     */
    public boolean deleteFile(File file) {
        boolean success = false;
        if (file.exists()) {
            if (file.delete()) {
                success = true;
            } else {
                Log.e("FILE", "File don't Deleted");
            }
        } else {
            success = true;
        }
        return success;
    }

    // returns false only when the rename actually took place
    public boolean renameFile(File source, File target) {
        return !source.getParentFile().exists() || !source.exists()
                || !source.renameTo(target.getAbsoluteFile());
    }

    public boolean isMissing(String path) {
        return !new File(path).exists();
    }

    public void prepareFile(Context context, String fileName) {
        File file = new File(buildFilePath(context, fileName));
    }
}
