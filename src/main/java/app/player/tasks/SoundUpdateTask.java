/*
 * Applies the name entered in a rename dialog to a sound. execute rejects an empty name, calls
 * SoundUtils.renameSound, and on success notifies BaseActivity.current with the id and row, shows
 * a success toast and dismisses the dialog. A false result, a constraint violation or a cursor
 * bounds error each show their own error toast and leave the dialog open. cancel does nothing.
 */
package app.player.tasks;

import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteConstraintException;

import app.util.SoundUtils;
import app.player.callbacks.Task;
import app.ui.dialog.RenameSoundDialog;

import com.brivavel.highsound.R;
import com.brivavel.highsound.views.activities.BaseActivity;
import com.valdesekamdem.library.mdtoast.MDToast;

public final class SoundUpdateTask implements Task {

    public final RenameSoundDialog controller;
    public final Context context;
    public final int soundId;
    public final int position;

    public SoundUpdateTask(RenameSoundDialog controller, Context context, int soundId, int position) {
        this.controller = controller;
        this.context = context;
        this.soundId = soundId;
        this.position = position;
    }

    @Override
    public void execute() {

        // getNewName is read twice and must not return null.
        if(!controller.getNewName().isEmpty()) {

            try {

                if(SoundUtils.renameSound(context, soundId, controller.getNewName())) {
                    // The activity is told about the row before the dialog closes.
                    BaseActivity.current.onSoundRenamed(soundId, position);
                    MDToast.makeText(context, context.getString(R.string.msg_update_sound),
                            MDToast.LENGTH_SHORT, 1)
                            .show();
                    controller.dismiss();
                } else {
                    MDToast.makeText(context, context.getString(R.string.msg_error_failed_updated_sound),
                            MDToast.LENGTH_SHORT, 3)
                            .show();
                }

            } catch (SQLiteConstraintException e) {
                // A database constraint failure during the rename gets its own message; the dialog
                // stays open.
                MDToast.makeText(context, context.getString(R.string.msg_error_exists_file),
                        MDToast.LENGTH_SHORT, 3)
                        .show();
            } catch (CursorIndexOutOfBoundsException e) {
                // A cursor bounds failure during the rename gets a separate message; any other
                // exception propagates.
                MDToast.makeText(context, context.getString(R.string.msg_error_update_sound_dont_exists),
                        MDToast.LENGTH_SHORT, 3)
                        .show();
            }

        } else {
            MDToast.makeText(context, context.getString(R.string.msg_error_empty_field),
                    MDToast.LENGTH_SHORT, 3)
                    .show();
        }

    }

    @Override
    public void cancel() { }


}
