/*
 * Applies the name typed into RenameSoundDialog to a RecorderFragment. execute accepts the name
 * only when no file with that name and a .wav ending exists in AudioConstants.APP_DIR; otherwise
 * it shows an error toast and keeps the old name.
 */
package app.ui.player;

import app.player.callbacks.Task;
import app.audio.common.AudioConstants;
import app.audio.common.RecordingFileManager;
import app.ui.dialog.RenameSoundDialog;

import com.valdesekamdem.library.mdtoast.MDToast;

import com.brivavel.highsound.R;

public class RenameCallback implements Task {

		public final RecorderFragment fragment;
		public final RenameSoundDialog dialog;

		@Override
		public void execute() {
			String name = dialog.getNewName();
			// For the name take2, the checked path is APP_DIR/take2.wav.
			String filePath = String.format("%s/%s", AudioConstants.APP_DIR, name + ".wav");

			if (RecordingFileManager.getInstance().isMissing(filePath)) {
				fragment.fileName = name;
				fragment.fileNameView.setText(name);
			} else {
				MDToast.makeText(fragment.getBaseActivity().getApplicationContext(),
						fragment.getBaseActivity().getApplicationContext().getString(R.string.msg_error_exists_file),
						MDToast.LENGTH_SHORT, 3)
						.show();
			}
			// The dialog is closed on both outcomes and on cancel.
			dialog.dismiss();
		}

	 @Override
		public void cancel() {
			dialog.dismiss();
		}

		public RenameCallback(RecorderFragment fragment, RenameSoundDialog dialog) {
			this.fragment = fragment;
			this.dialog = dialog;
		}
	}
