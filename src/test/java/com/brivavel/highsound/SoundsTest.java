/*
 * Checks the playlist page of MainActivity against the three sample sounds from Device.putSounds.
 * It covers the row layout (shuffle row, section headers, sound details), tapping rows to play in
 * the player bar, shuffle play, and the row menu's show path, play, rename, delete and share
 * items. setUp launches the app with permissions granted and switches the pager to page 1. The
 * row, text, play, menu and rename helpers wrap the lookups and clicks the tests repeat, and files
 * keeps the sample files so tests can check them on disk.
 */
package com.brivavel.highsound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.player.models.Sound;
import app.player.models.SoundCategory;
import app.player.service.SoundServiceManager;
import app.ui.dialog.RenameSoundDialog;
import app.ui.player.PlaylistFragment;
import app.ui.player.SmallBarPlayerFragment;

import com.brivavel.highsound.views.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    PlaylistFragment playlist;
    /**
     * files[0], files[1] and files[2] back the Morning idea, Band practice and Birdsong rows.
     */
    File[] files;

    @Before
    public void setUp() throws Exception {
        Device.install();
        files = Device.putSounds();
        Device.grantPermissions();
        controller = Device.launch();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        playlist = (PlaylistFragment) activity.pagerAdapter.getItem(1);
        Device.waitFor(() -> true);
    }

    /**
     * The position must have a view holder, because the lookup returns null for rows that are not
     * laid out.
     */
    View row(int position) {
        return playlist.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    void play(int position) throws Exception {
        row(position).performClick();
        Device.waitFor(() -> SoundServiceManager.isPlaying());
    }

    /**
     * Opens the row's popup menu and idles the looper so the dialog is shown. By index, the items
     * are 0 show path, 1 play, 2 rename, 3 delete and 4 share.
     */
    AlertDialog menu(int position) {
        row(position).findViewById(R.id.popup_menu).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void allSoundsShowsShuffleThenRecordingsThenOthers() {
        // Six rows: shuffle, the My recordings header, two recordings, the Others header and
        // Birdsong.
        assertEquals(6, playlist.adapter.getItemCount());
        assertEquals("Shuffle sounds", text(0, R.id.text_title));
        assertEquals("My recordings", text(1, R.id.section_header));
        assertEquals("Morning idea", text(2, R.id.text_title));
        assertEquals("0:42", text(2, R.id.text_duration));
        // The info line joins the size in MB and the file path with a bar.
        assertEquals("0.32 MB | " + files[0].getAbsolutePath(), text(2, R.id.text_info));
        assertEquals("Band practice", text(3, R.id.text_title));
        assertEquals("3:05", text(3, R.id.text_duration));
        assertEquals("Others", text(4, R.id.section_header));
        assertEquals("Birdsong", text(5, R.id.text_title));
    }

    @Test
    public void tappingARowPlaysItInThePlayerBar() throws Exception {
        play(3);
        assertEquals("Band practice", SoundServiceManager.getCurrentSound().title);
        SmallBarPlayerFragment bar = (SmallBarPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SmallBarPlayerFragment");
        assertEquals("Band practice", bar.titleView.getText().toString());
        // The bar's maximum is the duration in ms: 185000 ms matches the 3:05 shown for this row.
        assertEquals(185000, bar.progressBar.getMax());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.visualizer).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.visualizer).getVisibility());

        // Kept before skipping, so its shadow state can be checked once the next sound plays.
        MediaPlayer previous = SoundServiceManager.service.mediaPlayer;
        bar.nextIcon.performClick();
        Device.waitFor(() -> SoundServiceManager.isPlaying()
                && SoundServiceManager.getCurrentSound().title.equals("Birdsong"));
        // The previous sound's player is released, not left behind.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
        bar.playPauseIcon.performClick();
        // Pausing takes effect at once, so no wait is needed before this check.
        assertFalse(SoundServiceManager.isPlaying());

        // Recreated, the screen keeps its one player bar when a sound plays again.
        controller.recreate();
        Device.waitFor(() -> true);
        MainActivity again = controller.get();
        // The new activity's fragment manager is searched, because the playlist field belongs to
        // the old activity.
        PlaylistFragment shown = (PlaylistFragment) again.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof PlaylistFragment).findFirst().get();
        shown.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Device.waitFor(() -> SoundServiceManager.isPlaying());
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SmallBarPlayerFragment).count());
    }

    @Test
    public void shuffleRowPlaysTheListAtRandom() throws Exception {
        play(0);
        // Row 0 turns shuffle on and gives the service the adapter's whole song list, from which
        // one song plays.
        assertTrue(SoundServiceManager.service.shuffle);
        assertTrue(playlist.adapter.songs.contains(SoundServiceManager.getCurrentSound()));
        assertEquals(playlist.adapter.songs, SoundServiceManager.service.getSongs());
    }

    @Test
    public void menuShowsPathPlaysAndShares() throws Exception {
        AlertDialog menu = menu(2);
        assertEquals("Morning idea", shadowOf(menu).getTitle());
        shadowOf(menu).clickOnItem(0);
        assertEquals(files[0].getAbsolutePath(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf(menu(2)).clickOnItem(1);
        Device.waitFor(() -> SoundServiceManager.isPlaying());
        assertEquals("Morning idea", SoundServiceManager.getCurrentSound().title);

        shadowOf(menu(2)).clickOnItem(4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose stream is the media store URI built from the
        // sound's id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        long id = ((Sound) playlist.adapter.items.get(2)).id;
        assertEquals(Uri.parse("content://media/external/audio/media/" + id),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Picks menu item 2, then types the name and confirms in the rename dialog, idling the looper
     * after each step.
     */
    void rename(int position, String name) {
        shadowOf(menu(position)).clickOnItem(2);
        shadowOf(activity.getMainLooper()).idle();
        RenameSoundDialog dialog = (RenameSoundDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("SoundRenameDialog");
        dialog.nameInput.setText(name);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void menuRenamesTheSoundAndItsFile() {
        rename(3, "Gig");
        assertEquals("Sound renamed", ShadowToast.getTextOfLatestToast());
        assertEquals("Gig", text(3, R.id.text_title));
        // The rename moves the file on disk: the old file is gone, Gig.wav sits in the same
        // folder, and the row's path follows it.
        assertFalse(files[1].exists());
        File renamed = new File(files[1].getParent(), "Gig.wav");
        assertTrue(renamed.exists());
        assertEquals(renamed.getAbsolutePath(), ((Sound) playlist.adapter.items.get(3)).path);
    }

    @Test
    public void renameReportsEmptyTakenAndVanishedSounds() {
        // A blank name and a name held by another sound are both refused, and the file stays where
        // it was.
        rename(3, "  ");
        assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast());
        rename(3, "Morning idea");
        assertEquals("A sound with that name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(files[1].exists());

        // The media store entry is removed while the row stays on screen, so the next rename finds
        // no sound.
        activity.getContentResolver().delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "title = ?", new String[]{"Band practice"});
        rename(3, "Gig");
        assertEquals("The sound doesn't exist anymore", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingThePlayingLoneSoundDropsItsHeaderAndThePlayerBar() throws Exception {
        play(5);
        AlertDialog menu = menu(5);
        shadowOf(menu).clickOnItem(3);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete Birdsong ?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> true);

        assertFalse(files[2].exists());
        // Six rows become four: Birdsong and its Others header are gone, so row 3 is a sound, not
        // a header.
        assertEquals(4, playlist.adapter.getItemCount());
        assertFalse(playlist.adapter.items.get(3) instanceof SoundCategory);
        // Deleting the playing sound stops playback and removes the player bar.
        assertFalse(SoundServiceManager.isPlaying());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SmallBarPlayerFragment"));
        // The activity's list matches the four rows that are left.
        assertEquals(4, activity.getSongs().size());
    }
}
