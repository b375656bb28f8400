/*
 * Runs the recording screen: it builds a RecorderController, names each take through
 * RecordingFileManager, and lets the record button start, pause or resume by reading the recording
 * and paused flags. Save stops the recorder, cancel asks for confirmation through a dialog handled
 * by RenameDelegate, and the edit-name button opens RenameSoundDialog with RenameCallback to
 * change fileName. saveRecording finishes a take after a short delay. It either renames and
 * media-scans the file, or deletes it when deleting is set, and then brings the record button
 * back. A banner ad is loaded when the view is created, and further ads follow on counters kept in
 * onStart() and after saves.
 */
package app.ui.player;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.SoundUtils;

import app.audio.common.RecordingFileManager;
import app.audio.recorder.RecorderController;
import app.ui.dialog.RenameSoundDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivavel.highsound.R;
import com.brivavel.highsound.views.activities.BaseActivity;
import com.brivavel.highsound.views.widges.AudioWaveView;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.io.File;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class RecorderFragment extends
		BaseFragment implements RecorderController.RecordCallback {

	public boolean recording = false;
	public boolean paused = false;
	public ImageButton playPauseButton;
	public MaterialIconView saveButton;
	public MaterialIconView cancelButton;
	public TextView fileNameView;
	public Chronometer timer;

	public AudioWaveView waveView;
	public ObjectAnimator blinkAnimator;
	public RecorderController recorder = null;
	public MaterialIconView editNameButton;
	public String fileName;
	public long startTime = 0;
	/**
	 * Path handed to saveRecording; it is set only when the delayed task runs, and both the save
	 * and delete branches read it.
	 */
	public String pendingPath;
	public AdView adView;
	public ProgressBar adProgressBar;
	public ProgressBar quickControlsProgress;
	/**
	 * Counts saves since the last onStart(): the first save triggers an ad, the second sets
	 * hasRecordedTwice, and the count wraps to zero at five.
	 */
	public int savedCount = 0;
	public boolean hasRecordedTwice = false;
	/**
	 * Call counter for onStart(). It is checked before the increment, so the first ad comes on the sixth
	 * call and one comes every fifth call after that.
	 */
	public int startCount = 0;
	/**
	 * When true, the next saveRecording task deletes the take instead of keeping it, then sets
	 * this back to false.
	 */
	public boolean deleting = false;

	@Override
	public void onDestroy() {
		// Stops the timer blink and an ongoing recording so that neither keeps running after the
		// fragment is gone.
		if (blinkAnimator.isStarted()) {
			blinkAnimator.cancel();
		}
		if (recording) {
			recorder.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The activity's ad is used when its ads are already initialised; otherwise this
		// fragment's own banner is reloaded. Resetting to 0 before the increment leaves 1, so four
		// more calls pass before the next ad.
		if (startCount == 5) {
			if (getMainActivity().isAdInitialized()) {
				getMainActivity().loadAd();
			} else {
				loadAd();
			}
			startCount = 0;
		}
		startCount++;
		// Each start of the fragment begins a fresh save count, so the first save after coming
		// back triggers an ad again.
		savedCount = 0;
	}

	public final void stopRecording() {
		// When paused, the timer blink is ended first, and only then is the recorder stopped.
		if (paused) {
			blinkAnimator.end();
		}
		recorder.stop();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recorder, container,false);

		playPauseButton = view.findViewById(R.id.btnPlayPause);
		cancelButton = view.findViewById(R.id.btnCancel);
		saveButton = view.findViewById(R.id.btnSave);
		waveView = view.findViewById(R.id.audioWaveView);
		editNameButton = view.findViewById(R.id.imgBtnEditRecordName);

		// Save and cancel start hidden; resetRecorderUi hides them again after a take.
		cancelButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);

		timer = view.findViewById(R.id.chronometer);
		fileNameView = view.findViewById(R.id.fileName);
		adView = view.findViewById(R.id.adView);
		adProgressBar = view.findViewById(R.id.progressBarAds);
		quickControlsProgress = view.findViewById(R.id.progressBarQuickControls);

		// Cycles the timer text white, red, white over one second and reverses forever.
		// ArgbEvaluator is needed because textColor is an int, and plain int interpolation would
		// blend the packed color channels as a single number.
		blinkAnimator =  ObjectAnimator.ofInt(timer, "textColor", Color.WHITE, Color.RED, Color.WHITE);
		blinkAnimator.setDuration(1000);
		blinkAnimator.setEvaluator(new ArgbEvaluator());
		blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
		blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);

		Context appContext = getBaseActivity().getApplicationContext();
		// Built with the application context, so the controller does not hold this fragment's
		// activity.
		recorder = new RecorderController(appContext);

		// The first take gets a default name; a new default replaces it after each save or each
		// name clash in saveRecording.
		fileName = RecordingFileManager.getInstance().createDefaultName(getBaseActivity().getApplicationContext());
		fileNameView.setText(fileName);
		playPauseButton.setImageResource(R.drawable.ic_record_circle);
		waveView.setVisibility(View.GONE);
		quickControlsProgress.setVisibility(View.GONE);
		// Creates the recordings directory before any take is written to it.
		RecordingFileManager.getInstance().createDirectory();

		loadAd();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
			// Listeners are attached here, after onCreateView has found every view they use.
			playPauseButton.setOnClickListener(view1 -> {
				// There are three cases: while recording the button pauses, while paused it
				// resumes, and when idle it starts a new take under fileName.
				if (recording) {
					recorder.pause();
				} else {
					if (paused) {
						recorder.resume();
					} else {
						// The file is prepared, saveToFile is turned on and the writer's path is
						// set before start(), so the take is written to that path.
						RecordingFileManager.getInstance().prepareFile(getContext(), fileName);
						String path = RecordingFileManager.getInstance().buildFilePath(getContext(), fileName);
						recorder.saveToFile = true;
						recorder.wavWriter.filePath = path;
						recorder.start();
					}
				}
			});
			saveButton.setOnClickListener(v -> stopRecording());
			// Cancel asks for confirmation; accepting calls RenameDelegate's execute and declining
			// calls its cancel.
			cancelButton.setOnClickListener(v -> {
				BaseActivity activity = getBaseActivity();
				RenameDelegate callback = new RenameDelegate(RecorderFragment.this);
				new AlertDialog.Builder(activity).setTitle(R.string.dialog_tittle_recording_stop)
						.setMessage(R.string.dialog_message_recording_stop)
						.setPositiveButton(R.string.accept, (dialog, which) -> callback.execute())
						.setNegativeButton(R.string.cancel, (dialog, which) -> callback.cancel()).show();
			});
			// The dialog changes fileName only through RenameCallback, which turns down names
			// already used by a file.
			editNameButton.setOnClickListener(v -> {
				RenameSoundDialog dialog = RenameSoundDialog.newInstance(
						getBaseActivity(), fileName);
				dialog.setListener(new RenameCallback(RecorderFragment.this, dialog));
				dialog.show(getBaseActivity().getSupportFragmentManager(), "SoundRenameDialog");
			});
			recorder.listener = this;
	}

	/**
	 * Returns the screen to idle after a take. It clears the wave, zeroes the chronometer by
	 * moving its base to now and clears both flags. It then shows the progress bar in place of the
	 * record button until saveRecording's task, on each of its paths, puts the button back.
	 */
	public void resetRecorderUi() {
		waveView.clear();
		timer.stop();
		timer.setBase(SystemClock.elapsedRealtime());
		playPauseButton.setImageResource(R.drawable.ic_record_circle);
		timer.setTextColor(Color.WHITE);
		recording = false;
		paused = false;
		cancelButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		playPauseButton.setVisibility(View.GONE);
		quickControlsProgress.setVisibility(View.VISIBLE);
		waveView.setVisibility(View.GONE);
	}


	/**
	 * Shows the spinner and loads a banner into the layout's adView. The listener hides the
	 * spinner once loading succeeds or fails, shows the view only on success, and hides it when
	 * the ad is closed.
	 */
	public void loadAd() {
		adProgressBar.setVisibility(View.VISIBLE);
		AdView admobView = new AdView(getBaseActivity().getApplicationContext());
		admobView.setAdSize(AdSize.BANNER);
		String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
		admobView.setAdUnitId(AD_UNIT_ID);
		AdRequest adRequest =
				new AdRequest.Builder()
						.build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				Log.e("AD-BANNER", "Showed Ad");
				adProgressBar.setVisibility(View.GONE);
				adView.setVisibility(View.VISIBLE);
			}


			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e("AD-BANNER", "Failed!");
				adProgressBar.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);

			}

		});
	}

	/**
	 * Finishes the take at path 500 ms later on the main looper, so its view and toast changes run
	 * on the main thread.
	 */
	public void saveRecording(String path) {
		Handler handler = new Handler(getMainActivity().getMainLooper());
		handler.postDelayed(() -> {
			pendingPath = path;

			if (!deleting) {
				File recordedFile = new File(pendingPath);
				String extension = SoundUtils.extension(pendingPath);
				String recordedName = SoundUtils.baseName(pendingPath);
				final String name = fileName.isEmpty() ? recordedName : fileName;
				String savedPath;
				// The target keeps the recorded file's directory and joins name and extension with
				// a dot; for example, name song and extension wav give parent/song.wav.
				String recordingFileName = name + "." + extension;
				String newSoundPath = recordedFile.getParent() + "/" + recordingFileName;
				// When recordedName differs from a non-empty fileName, the file is moved to fileName
				// plus its extension in the same directory; an empty fileName keeps the recorded name.
				if (!recordedName.equals(name)) {
					// An existing file at the target path is never overwritten; the method shows
					// an error, gives the next take a new default name, so that it cannot overwrite
					// that file either, brings the record button back and returns.
					if (!RecordingFileManager.getInstance().isMissing(newSoundPath)) {
						MDToast.makeText(getBaseActivity().getApplicationContext(),
								getBaseActivity().getApplicationContext()
										.getString(R.string.msg_error_exists_file),
								MDToast.LENGTH_SHORT, 3).show();
						fileName = RecordingFileManager.getInstance().createDefaultName(getBaseActivity().getApplicationContext());
						fileNameView.setText(fileName);
						playPauseButton.setVisibility(View.VISIBLE);
						quickControlsProgress.setVisibility(View.GONE);
						return;

					} else {
						File renamedFile = new File(newSoundPath);
						if (RecordingFileManager.getInstance().renameFile(recordedFile, renamedFile)) {
							savedPath = recordedFile.getAbsolutePath();
						} else {
							savedPath = renamedFile.getAbsolutePath();
						}
					}
				} else {
					savedPath = pendingPath;
				}
				// The saved file is scanned so the media store lists it; the callback only logs
				// the path.
				MediaScannerConnection.scanFile(getBaseActivity()
								.getApplicationContext(),
						new String[]{new File(savedPath).getAbsolutePath()},
						null, (path1, uri) -> Log.e("SCANNED_FILE", path1));
				// A fresh default name is prepared so the next take does not reuse this one.
				fileName = RecordingFileManager.getInstance().createDefaultName(getBaseActivity().getApplicationContext());
				fileNameView.setText(fileName);
				MDToast.makeText(getBaseActivity().getApplicationContext(),
						requireContext().getString(R.string.sound_file_saved_successfully)
								+ " " + savedPath, MDToast.LENGTH_SHORT, 1).show();
				// Example with no onStart() in between: saves 1 and 6 trigger an ad, save 2 sets
				// hasRecordedTwice, and save 5 wraps the count back to 0.
				savedCount++;
				if (savedCount == 2) {
					if (!hasRecordedTwice) {
						hasRecordedTwice = true;
					}
				} else if (savedCount == 1){
					// The activity loads an ad when its ads are initialised; otherwise it
					// initialises them first.
					if (getMainActivity().isAdInitialized()) {
						getMainActivity().loadAd();
					} else {
						getMainActivity().initAds();
					}
				}
				if (savedCount == 5) {
					savedCount = 0;
				}
				playPauseButton.setVisibility(View.VISIBLE);
				quickControlsProgress.setVisibility(View.GONE);
				FirebaseAnalytics.getInstance(getBaseActivity()).logEvent("saved_recording_file", null);
			} else {
				// A deleted file is also scanned so the media store drops its entry; a failed
				// delete is only logged.
				if (!RecordingFileManager.getInstance().deleteFile(new File(pendingPath))) {
					Log.e("AudioFile", "Delete failed");
				} else {
					Log.e("AudioFile", "Deleted successfully");
					MediaScannerConnection.scanFile(getBaseActivity().getApplicationContext(), new String[]{pendingPath}, null,
							(path1, uri) -> Log.e("SCANNED_DELETED_FILE", path1));
				}
				// Cleared here so that the following take is saved normally.
				deleting = false;
				playPauseButton.setVisibility(View.VISIBLE);
				quickControlsProgress.setVisibility(View.GONE);
				MDToast.makeText(getBaseActivity().getApplicationContext(),
						requireContext().getString(R.string.recording_stopped), MDToast.LENGTH_SHORT, 0).show();
			}

		}, 500);
	}
}
