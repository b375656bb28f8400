package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.player.callbacks.Task;

import com.brivavel.highsound.R;

/**
 * Shows a Dialog with a text field.
 * The user must enter the new name and press the "Accept" button.
 */
public class RenameSoundDialog extends DialogFragment {

    /**
     * Set only by newInstance. An instance created any other way has a null context and name, and
     * closes as soon as it is created.
     */
    public String currentName;
    public Context context;
    public EditText nameInput;
    public Task listener;

    /**
     * context must be an Activity, because the dialog casts it to Activity to get its inflater.
     */
    public static RenameSoundDialog newInstance(Context context, String currentName) {
        RenameSoundDialog renameSoundDialog = new RenameSoundDialog();
        renameSoundDialog.currentName = currentName;
        renameSoundDialog.context = context;
        return renameSoundDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored by the system without newInstance, the dialog has no context, name or listener
        // to answer, so it closes again.
        if (listener == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        LayoutInflater inflater = (((Activity) context)).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_sound_rename, null);
        nameInput = dialogView.findViewById(R.id.nameFile);
        nameInput.setText(currentName);
        nameInput.setSelectAllOnFocus(true);
        //Set focus and show keyboard when the dialog is shown.
        Context context = getActivity();
        // The keyboard is only forced open if the text field actually took focus.
        if (nameInput.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        // The buttons get null listeners here and real handlers after show(), because getButton
        // returns null until the dialog is shown. Handlers attached directly to the buttons also
        // stop the automatic dismiss on click.
        alertBuilder.setView(dialogView)
                .setTitle(R.string.do_you_want_to_change_the_name)
                .setPositiveButton(R.string.accept, null)
                .setNegativeButton(R.string.cancel, null);
        // Make the dialog not cancelable
        setCancelable(false);
        AlertDialog ad = alertBuilder.create();
        ad.show();
        // Accept does not dismiss the dialog, so it stays open unless the listener closes it.
        Button oButton = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        oButton.setOnClickListener(v -> {
            //Hide keyboard
            Context ctx = v.getContext();
            InputMethodManager imm = (InputMethodManager)
                    ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            listener.execute();
        });
        Button cButton = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        cButton.setOnClickListener(v -> {
            //Hide keyboard
            Context ctx = v.getContext();
            InputMethodManager imm = (InputMethodManager)
                    ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            listener.cancel();
            // Cancel must dismiss explicitly, since the replaced handler no longer does.
            dismiss();
        });
        return ad;
    }

    /**
     * Surrounding spaces are removed, so blank input gives an empty string. Call it only after the
     * dialog view exists; before that nameInput is null.
     */
    public String getNewName() {
        return nameInput.getText().toString().trim();
    }

    public void setListener(Task listener) {
        this.listener = listener;
    }
}
