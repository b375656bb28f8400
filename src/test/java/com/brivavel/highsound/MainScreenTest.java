package com.brivavel.highsound;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.player.service.SoundServiceManager;

import com.brivavel.highsound.views.activities.MainActivity;
import com.brivavel.highsound.views.activities.NowPlayingActivity;
import com.brivavel.highsound.views.activities.SearchActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Permissions are left ungranted here so that each test decides whether the launch should
        // request them.
        Device.install();
        Device.putSounds();
    }

    @Test
    public void startWithPermissionsShowsToolbarAndTabsWithIcons() {
        Device.grantPermissions();
        MainActivity activity = Device.launch().get();

        // The first tab's title is shown at start and changes when the pager moves.
        assertEquals("Recorder", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertNotNull(tabs.getTabAt(1).getIcon());
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("All sounds", activity.getSupportActionBar().getTitle());
        // The quick-controls container is visible even before anything plays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fLayoutQuickControlsContainer).getVisibility());
    }

    @Test
    public void permissionAnswers() throws Exception {
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        MainActivity activity = Device.launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without granted permissions, launching asks for both of them in a single request.
        assertEquals(2, request.requestedPermissions.length);
        // Both permissions granted: the pager and its two tabs are built.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{granted, granted});
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());

        // One permission denied: the snackbar offers to enable them, and a toast says so.
        activity = Device.launch().get();
        activity.onRequestPermissionsResult(0, asked, new int[]{granted, denied});
        // One pass of the main looper lets the posted toast and snackbar appear before the checks.
        Device.waitFor(() -> true);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        ArrayList<View> enable = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(enable, "Enable", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, enable.size());
        // A null pagerAdapter shows that the pages were never built after the denial.
        assertNull(activity.pagerAdapter);

        // An interrupted request has no results and counts as denied too.
        ShadowToast.reset();
        activity = Device.launch().get();
        // Empty permission and result arrays stand for a request that was cut short.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(activity.pagerAdapter);
    }

    @Test
    public void equalizerOpensTheEffectsPanelOrSaysNoneIsFound() throws Exception {
        Device.grantPermissions();
        MainActivity activity = Device.launch().get();
        // No activity resolves the effects intent yet, so the equalizer item is missing while
        // search is present.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_search));
        assertNull(menu.findItem(R.id.action_equalizer));
        // Selecting the item anyway reaches the fallback branch and shows a toast.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_equalizer));
        assertEquals("No equalizer found", ShadowToast.getTextOfLatestToast());

        Intent panel = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.effects";
        info.activityInfo.name = "Panel";
        // Registering a resolver for the panel intent is enough for SoundUtils.canShowEqualizer to
        // return true.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(panel, info);
        activity.invalidateOptionsMenu();
        // The menu is rebuilt asynchronously, so the test waits until the item shows up.
        Device.waitFor(() -> menu.findItem(R.id.action_equalizer) != null);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_equalizer));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, started.getAction());
        // The panel receives the bound service's audio session; the default of 0 would show up if
        // the extra were missing.
        assertEquals(SoundServiceManager.service.getAudioSessionId(),
                started.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
        // Back from the panel, the screen binds the service again in place of its earlier binding.
        int bindings = shadowOf(activity.getApplication()).getBoundServiceConnections().size();
        activity.onActivityResult(100, android.app.Activity.RESULT_OK, null);
        // An equal count means the rebind takes the place of the earlier connection instead of
        // being added to it.
        assertEquals(bindings, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void backMovesMainToBackgroundAndFinishesTheOthersCancelled() {
        Device.grantPermissions();
        MainActivity main = Device.launch().get();
        main.onBackPressed();
        // MainActivity sends its task to the background and keeps running instead of finishing.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        nowPlaying.onBackPressed();
        assertTrue(nowPlaying.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(nowPlaying).getResultCode());

        nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        // The toolbar's home button closes the screen the same way back does.
        nowPlaying.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(nowPlaying.isFinishing());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }
}
