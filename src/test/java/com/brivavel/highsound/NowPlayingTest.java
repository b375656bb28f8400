/*
 * Plays a recording from the all-sounds tab and follows it into the now-playing screen. The test
 * starts the screen from the intent the player bar fired, then checks its title, duration, seek
 * bar, artwork, pause and next. It ends by recreating the activity and checking that the fragment
 * survives. Each step waits on the main looper while the service's threads work.
 */
package com.brivavel.highsound;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.player.service.SoundServiceManager;
import app.ui.player.NowPlayingFragment;
import app.ui.player.PlaylistFragment;

import com.brivavel.highsound.views.activities.MainActivity;
import com.brivavel.highsound.views.activities.NowPlayingActivity;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    @Test
    public void tappingThePlayerBarOpensNowPlayingWhichSeeksAndPauses() throws Exception {
        MainActivity main = Device.start();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // One looper pass lets the pager create the second page before the test reads it.
        Device.waitFor(() -> true);
        PlaylistFragment playlist = (PlaylistFragment) main.pagerAdapter.getItem(1);
        // The row at adapter position 2 is Morning idea, as the title check below confirms.
        playlist.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Playback has to start and the small player bar fragment be added before the bar can be
        // tapped.
        Device.waitFor(() -> SoundServiceManager.isPlaying()
                && main.getSupportFragmentManager().findFragmentByTag("SmallBarPlayerFragment") != null);

        main.findViewById(R.id.smallBar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from that intent
        // here.
        ActivityController<NowPlayingActivity> controller =
                Robolectric.buildActivity(NowPlayingActivity.class, intent).setup();
        NowPlayingActivity activity = controller.get();
        NowPlayingFragment fragment = (NowPlayingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nowPlayingContainer);
        // The blurred background arrives once the artwork is loaded and blurred, and
        // SoundUtils.blur returns a BitmapDrawable.
        Device.waitFor(() -> fragment.backgroundView.getDrawable() instanceof BitmapDrawable);

        assertEquals("Morning idea", fragment.titleView.getText().toString());
        // The 42-second sound is 42000 ms: formatSeconds(42) gives "0:42", and the seek bar counts
        // in milliseconds.
        assertEquals("0:42", fragment.durationView.getText().toString());
        assertEquals(42000, fragment.seekBar.getMax());
        assertEquals(MaterialDrawableBuilder.IconValue.PAUSE_CIRCLE, fragment.playPauseButton.icon);
        // No artwork loads here: the default one is shown in the photo's place and blurred behind.
        assertEquals(R.drawable.ic_empty_sound, shadowOf(fragment.artView.getDrawable()).getCreatedFromResId());

        SeekBar.OnSeekBarChangeListener seek = shadowOf(fragment.seekBar).getOnSeekBarChangeListener();
        // A user change to 20000 ms seeks, and the elapsed label shows 0:20.
        seek.onProgressChanged(fragment.seekBar, 20000, true);
        Device.waitFor(() -> fragment.elapsedView.getText().toString().equals("0:20"));
        // Progress the app sets itself does not seek.
        seek.onProgressChanged(fragment.seekBar, 30000, false);
        Device.waitFor(() -> true);
        // The position staying under 30000 shows that the non-user change caused no seek.
        assertTrue(SoundServiceManager.getPosition() < 30000);

        activity.findViewById(R.id.now_playing_PlayPause).performClick();
        assertFalse(SoundServiceManager.isPlaying());
        assertEquals(MaterialDrawableBuilder.IconValue.PLAY_CIRCLE, fragment.playPauseButton.icon);
        // Next after a pause plays the next sound, and the screen follows it.
        activity.findViewById(R.id.now_playing_Next).performClick();
        // The next sound in newest-first order is Band practice, and playback resumes even though
        // it was paused.
        Device.waitFor(() -> fragment.titleView.getText().toString().equals("Band practice"));
        assertTrue(SoundServiceManager.isPlaying());

        // Recreated, the screen has its one fragment back, showing the sound.
        controller.recreate();
        Device.waitFor(() -> true);
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NowPlayingFragment).collect(Collectors.toList());
        // Recreation must not stack a second NowPlayingFragment on top of the restored one.
        assertEquals(1, fragments.size());
        assertEquals("Band practice", ((NowPlayingFragment) fragments.get(0)).titleView.getText().toString());
    }
}
