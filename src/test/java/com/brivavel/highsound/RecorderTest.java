/*
 * Drives the recorder page of MainActivity under Robolectric. One test records, pauses, resumes
 * and saves a take, then checks the WAV header bytes and that the saved file is listed and plays
 * on the playlist page. Another cancels a take through the confirmation dialog. The rest name the
 * next take through RenameSoundDialog, covering clashes with existing files, an empty name, and
 * recreation while the dialog is open. setUp installs and launches the app with permissions
 * granted and picks the first pager page as the recorder. The recordUntilData and settle helpers
 * are the shared steps that wait for audio data and let delayed main-thread work run.
 */
package com.brivavel.highsound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.audio.common.AudioConstants;
import app.player.models.SoundCategory;
import app.player.service.SoundServiceManager;
import app.ui.dialog.RenameSoundDialog;
import app.ui.player.PlaylistFragment;
import app.ui.player.RecorderFragment;

import com.brivavel.highsound.views.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /**
     * Kept so a test can recreate the activity and then read the new instance through
     * controller.get().
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    RecorderFragment recorder;

    @Before
    public void setUp() throws Exception {
        Device.install();
        Device.grantPermissions();
        controller = Device.launch();
        activity = controller.get();
        // Page 0 of the pager adapter is the recorder fragment. The cast fails if the page order
        // changes.
        recorder = (RecorderFragment) activity.pagerAdapter.getItem(0);
    }

    /**
     * Records from the microphone until the take holds data.
     */
    void recordUntilData() throws Exception {
        // The same button starts, pauses and resumes a take. From the idle state, this click
        // starts a new one.
        recorder.playPauseButton.performClick();
        // A frameCount above 0 means at least one read buffer has been stored, so the take's file
        // already holds data.
        Device.waitFor(() -> recorder.recording && recorder.recorder.frameCount > 0);
    }

    void settle() {
        // Advances the main looper clock by 600 ms so that delayed main-thread work after a save
        // or cancel, such as toasts, runs before the asserts.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void recordPauseResumeAndSaveWritesAWav() throws Exception {
        // The banner asked for an ad and, with no fill, hid its spinner.
        assertEquals(View.GONE, recorder.adProgressBar.getVisibility());
        // Captured before recording, because the saved file is named after the name the take
        // started with.
        String name = recorder.fileName;
        recordUntilData();
        assertEquals(View.VISIBLE, recorder.waveView.getVisibility());
        assertEquals(View.VISIBLE, recorder.saveButton.getVisibility());
        // The button shows the pause image while recording and the play image while paused. Both
        // are checked by the drawable's resource id.
        assertEquals(R.drawable.pause_circle, shadowOf(recorder.playPauseButton.getDrawable()).getCreatedFromResId());

        recorder.playPauseButton.performClick();
        Device.waitFor(() -> recorder.paused);
        assertEquals(R.drawable.play_circle, shadowOf(recorder.playPauseButton.getDrawable()).getCreatedFromResId());
        // The frame count taken while paused. The wait below passes only once new data arrives
        // after the resume.
        int pausedFrames = recorder.recorder.frameCount;
        recorder.playPauseButton.performClick();
        Device.waitFor(() -> recorder.recorder.frameCount > pausedFrames);
        // A pause and a resume at once: the paused read thread ends before the resumed one starts.
        recorder.recorder.pause();
        recorder.recorder.resume();
        int resumedFrames = recorder.recorder.frameCount;
        Device.waitFor(() -> recorder.recorder.frameCount > resumedFrames);

        recorder.saveButton.performClick();
        // The writer drops its file handle once the WAV is finished. The test waits on that to
        // know the save is done.
        Device.waitFor(() -> recorder.recorder.wavWriter.randomAccessFile == null);
        settle();

        File wav = new File(AudioConstants.APP_DIR, name + ".wav");
        assertEquals("Sound saved to " + wav.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Saved Failed"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(wav.getAbsolutePath()));
        // WAV header fields are little-endian. The offsets follow the 44-byte RIFF header layout.
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        long length = wav.length();
        assertEquals("RIFF", new String(header.array(), 0, 4));
        // The RIFF size counts every byte after the first 8. The data size at offset 40 counts
        // every byte after the 44-byte header.
        assertEquals(length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(header.array(), 8, 8));
        // Format 1 is PCM, with one channel. 44100 Hz × 1 channel × 2 bytes gives the byte rate of
        // 88200 at offset 28, with 16 bits a sample.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(88200, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(header.array(), 36, 4));
        assertEquals(length - 44, header.getInt(40));
        // Both recorded stretches are in the file: every read buffer holds 2 bytes a sample.
        assertEquals(recorder.recorder.frameCount * recorder.recorder.recorder.audioBuffer.length * 2L,
                length - 44);
        // The button comes back, and the first save asks for an interstitial.
        assertEquals(View.VISIBLE, recorder.playPauseButton.getVisibility());
        assertTrue(activity.isAdInitialized());

        // The scan put the take in the media store: at the next start it is a recording that plays.
        MainActivity again = Device.launch().get();
        ((ViewPager) again.findViewById(R.id.view_pager)).setCurrentItem(1);
        PlaylistFragment playlist = (PlaylistFragment) again.pagerAdapter.getItem(1);
        // Position 2 is the first sound row, after the shuffle row at 0 and the section header at
        // 1.
        Device.waitFor(() -> playlist.recyclerView.findViewHolderForAdapterPosition(2) != null);
        View row = playlist.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        // Whole seconds come from data bytes divided by the byte rate. For example, 176400 data
        // bytes give 2, which is shown as 0:02.
        long seconds = (length - 44) / 88200;
        assertEquals("My recordings", ((SoundCategory) playlist.adapter.items.get(1)).title);
        assertEquals(name, ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals(String.format("%d:%02d", seconds / 60, seconds % 60),
                ((TextView) row.findViewById(R.id.text_duration)).getText().toString());
        row.performClick();
        Device.waitFor(() -> SoundServiceManager.isPlaying());
        assertEquals(wav.getAbsolutePath(), SoundServiceManager.getCurrentSound().path);
    }

    @Test
    public void cancelConfirmedDeletesTheTake() throws Exception {
        String name = recorder.fileName;
        recordUntilData();
        File wav = new File(AudioConstants.APP_DIR, name + ".wav");
        // The file exists as soon as data is recorded, before any save, so the cancel has a file
        // to delete.
        assertTrue(wav.exists());

        recorder.cancelButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stop recording", shadowOf(confirm).getTitle());
        // Confirming stops the take. Once the looper settles, the file must be gone and the stop
        // toast shown.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> !recorder.recording);
        settle();

        assertFalse(wav.exists());
        assertEquals("Recording stopped", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recorder.playPauseButton.getVisibility());
    }

    /**
     * Opens the rename dialog from the edit button, types the name and confirms. The looper is
     * idled after opening so the dialog fragment is attached, and again after confirming so the
     * result reaches the recorder. The dialog is returned so callers can check whether it was
     * dismissed.
     */
    RenameSoundDialog renameNextTake(String name) {
        recorder.editNameButton.performClick();
        shadowOf(activity.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("SoundRenameDialog");
        EditText field = ((RenameSoundDialog) dialog).nameInput;
        field.setText(name);
        ((AlertDialog) ((RenameSoundDialog) dialog).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return (RenameSoundDialog) dialog;
    }

    @Test
    public void nameTheNextTakeUnlessItsFileExists() throws Exception {
        RenameSoundDialog dialog = renameNextTake("Interview");
        assertEquals("Interview", recorder.fileName);
        assertEquals("Interview", recorder.fileNameView.getText().toString());
        // A valid name closes the dialog, so its fragment is no longer added.
        assertFalse(dialog.isAdded());

        // A file named Taken already exists in the app folder, so choosing that name is refused
        // and Interview stays as the name.
        Device.putSound(AudioConstants.APP_DIR, "Taken", 1, 1);
        renameNextTake("Taken");
        assertEquals("Interview", recorder.fileName);
        assertEquals("A sound with that name already exists", ShadowToast.getTextOfLatestToast());

        recordUntilData();
        recorder.saveButton.performClick();
        Device.waitFor(() -> recorder.recorder.wavWriter.randomAccessFile == null);
        settle();
        // The take is saved under the name chosen before it started.
        assertTrue(new File(AudioConstants.APP_DIR, "Interview.wav").exists());

        // A name given while recording whose file appears before the save: the take keeps the
        // name it was recorded under, the next take gets a new one, and the button comes back.
        recordUntilData();
        // The path the writer was given when this take started, before the rename below.
        File take = new File(recorder.recorder.wavWriter.filePath);
        renameNextTake("Later");
        // Created after the rename but before the save, so the save finds the chosen name already
        // taken.
        File later = Device.putSound(AudioConstants.APP_DIR, "Later", 1, 1);
        recorder.saveButton.performClick();
        Device.waitFor(() -> recorder.recorder.wavWriter.randomAccessFile == null);
        settle();
        assertEquals("A sound with that name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(take.exists());
        // The clashing file keeps the size putSound gave it, 44 + 8000 bytes, so the save did not
        // overwrite it.
        assertEquals(44 + 8000, later.length());
        // Because the chosen name was refused, the next take gets a default name: Record_ followed
        // by 14 digits.
        assertTrue(recorder.fileName.matches("Record_\\d{14}"));
        assertEquals(View.VISIBLE, recorder.playPauseButton.getVisibility());
        assertEquals(View.GONE, recorder.quickControlsProgress.getVisibility());

        // The dialog open while the screen is recreated closes instead of failing.
        recorder.editNameButton.performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The activity is recreated while the dialog shows. The new fragment manager holds no
        // dialog, so the dialog was closed rather than restored.
        controller.recreate();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("SoundRenameDialog"));
    }

    @Test
    public void anEmptyNameKeepsTheNameTheTakeWasRecordedUnder() throws Exception {
        // A name of only spaces leaves fileName empty, and the dialog accepts it.
        renameNextTake("  ");
        assertEquals("", recorder.fileName);
        recordUntilData();
        File take = new File(recorder.recorder.wavWriter.filePath);
        // With an empty name, the take falls back to a default Record_ file name, so no file named
        // just .wav is made.
        assertTrue(take.getName().matches("Record_\\d{14}\\.wav"));
        recorder.saveButton.performClick();
        Device.waitFor(() -> recorder.recorder.wavWriter.randomAccessFile == null);
        settle();
        assertTrue(take.exists());
        assertFalse(new File(AudioConstants.APP_DIR, ".wav").exists());
        assertEquals("Sound saved to " + take.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }
}
