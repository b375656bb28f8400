package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.util.SoundUtils;
import app.player.models.Sound;
import app.player.service.SoundServiceManager;
import app.player.tasks.SoundUpdateTask;

import com.brivavel.highsound.R;
import com.brivavel.highsound.views.activities.BaseActivity;

import java.util.ArrayList;

/**
 * Dialog with the options for a sound of a list.
 */
public class SoundMenuDialog extends DialogFragment {

    /**
     * Object that shows this {@link SoundMenuDialog}
     */
    public SoundMenuHost host;

    /**
     * The sound whose options are shown
     */
    public Sound sound;

    /**
     * Position passed to the player together with {@link #sounds}
     * when the play option is chosen.
     */
    public int listPosition;

    /**
     * Position passed to the delete and rename actions
     */
    public int rowPosition;

    /**
     * The sounds to play when the play option is chosen
     */
    public ArrayList<Sound> sounds;

    /**
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        // The index of each label is the case number in the click listener below, so reordering
        // this array means reordering the switch too.
        final CharSequence[] items = {
                host.getActivity().getString(R.string.popup_path),
                host.getActivity().getString(R.string.popup_play),
                host.getActivity().getString(R.string.popup_rename),
                host.getActivity().getString(R.string.popup_delete_from_device),
                host.getActivity().getString(R.string.popup_share)
        };
        builder.setTitle(sound.title);
        builder.setItems(items, (dialog, item) -> {
            switch (item) {
                case 0:
                    showSoundPathDialog();
                    break;
                case 1:
                    // listPosition is a position within sounds, while rowPosition is only used
                    // by delete and rename.
                    SoundServiceManager.playSounds(host.getActivity(), listPosition, sounds, false);
                    break;
                case 2:
                    changeSoundName();
                    break;
                case 3:
                    deleteSound();
                    break;
                case 4:
                    shareSound();
                    break;
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Make the dialog cancelable
        setCancelable(true);
        return alertDialog;
    }

    /**
     * This shares the sound.
     * It opens an app chooser and let the client select the app to share the sound with.
     */
    private void shareSound() {
        // Any failure while building the stream URI or starting the chooser is caught and only
        // printed, so the user sees nothing happen.
        Context c = host.getActivity();
        long id = sound.id;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            // The shared stream is derived from the sound id, not from sound.path.
            shareIntent.putExtra(Intent.EXTRA_STREAM, SoundUtils.soundUri(c, id));
            c.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with the path of the sound in the file system
     */
    private void showSoundPathDialog() {
        BaseActivity activity = host.getActivity();
        String path = sound.path;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_tittle_sound_path)
                .setMessage(path)
                .setPositiveButton(R.string.cancel, (dialog, which) -> { }).show();
    }

    /**
     * Deletes the current {@link #sound}.
     * It shows a confirmation dialog before deleting.
     */
    private void deleteSound() {
        Context c = host.getActivity();
        // The sound, its values and rowPosition are copied into locals first. The confirm
        // handler then acts on the sound shown when the dialog opened, even if the fields change
        // before the user answers.
        Sound sound = this.sound;
        String title = sound.title;
        // The long id is narrowed to int, so only ids up to Integer.MAX_VALUE pass through
        // unchanged.
        int id = (int) sound.id;
        int pos = rowPosition;
        Uri uri = Uri.parse(sound.path);
        new AlertDialog.Builder(c)
                .setTitle(R.string.dialog_tittle_delete_sound)
                .setMessage(c.getString(R.string.dialog_message_delete_sound) + " " + title + " ?")
                .setPositiveButton(R.string.accept,
                        (dialog, which) -> SoundUtils.deleteSound(uri, c, id, pos, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> { }).show();
    }

    /**
     * This method asks the user for a new name to be set to the sound
     */
    private void changeSoundName() {
        FragmentActivity activity = host.getActivity();
        // Same int narrowing of the id as in deleteSound.
        int id = (int) sound.id;
        int pos = rowPosition;
        String currentName = sound.title;
        RenameSoundDialog dialog = RenameSoundDialog.newInstance(activity, currentName);
        // The listener must be set here, before the dialog is shown: both buttons of
        // RenameSoundDialog call it without a null check.
        dialog.setListener(new SoundUpdateTask(dialog, activity, id, pos));
        dialog.show(activity.getSupportFragmentManager(), "SoundRenameDialog");
    }

    /**
     * Object that shows a {@link SoundMenuDialog}
     */
    public interface SoundMenuHost {

        BaseActivity getActivity();
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
