/*
 * Hosts a two-tab pager, with a recorder tab and a tab listing all sounds, under a toolbar, and
 * adds or removes a small player bar fragment as playback starts and stops. Setup waits for
 * permissions: onCreate sets the layout, restores the bar flag and asks the permission helper for
 * audio recording and storage writing. A grant registers this activity as the playback listener
 * and builds the tabs, while a denial shows a snackbar that restarts the activity. The
 * smallBarShown flag mirrors whether the tagged bar fragment is attached, so the bar is added once
 * and removed once. initAds shows an interstitial as soon as it loads, and Back moves the task to
 * the background instead of finishing.
 */
package com.brivavel.highsound.views.activities;

import android.Manifest;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.brivavel.highsound.R;

import app.audio.adapter.SectionPagerAdapter;
import app.audio.common.ActivityHolder;
import app.player.callbacks.PlaybackListener;
import app.player.models.SoundCategory;
import app.player.service.SoundServiceManager;
import app.ui.player.PlaylistFragment;
import app.ui.player.RecorderFragment;
import app.ui.player.SmallBarPlayerFragment;

import java.util.Objects;

/**
 * The main activity, hosting the recorder and sound list tabs
 */
public class MainActivity extends BaseActivity implements ActivityHolder.ActionListener, PlaybackListener {
    /**
     * True while the fragment tagged "SmallBarPlayerFragment" is attached; onPlaybackStarted sets
     * it and onPlaybackStopped clears it.
     */
    public boolean smallBarShown = false;

    /**
     * Set at the end of initAds and read through isAdInitialized.
     */
    public boolean adInitialized = false;

    /**
     * Set when an interstitial has loaded and been shown; nothing in this class resets it.
     */
    public boolean adShown;

    /**
     * Created in initAds, so initAds must run before loadAd is called.
     */
    public InterstitialAd interstitialAd;

    /**
     * onTabSelected reads its titleList by tab position, so titles must be added in the same order
     * as the pages.
     */
    public SectionPagerAdapter pagerAdapter;

    @Override
    public void onPermissionsGranted() {
        // Tabs and the playback listener are set up only once the permissions are granted,
        // not in onCreate.
        setPlaybackListener(this);
        setupTabs();
    }

    /**
     * Builds the toolbar, pager and tab icons, then ties toolbar scrolling and the visibility of
     * the quick controls container to the selected tab.
     */
    public void setupTabs() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if no action bar was set; the first title matches the recorder
        // tab, which is selected first.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.tab_recorder));

        final ViewPager viewPager = findViewById(R.id.view_pager);
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        final FrameLayout fLayoutQuickControls = findViewById(R.id.fLayoutQuickControlsContainer);

        // Scroll flags of 0 pin the toolbar for the recorder tab; the params must be set on the
        // toolbar again for the change to apply.
        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSoundCategory(new SoundCategory());

        if (viewPager != null) {
            pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new RecorderFragment(), getString(R.string.tab_recorder));
            pagerAdapter.addFragment(new PlaylistFragment(), getString(R.string.tab_all_sounds));
            viewPager.setAdapter(pagerAdapter);
            // A limit of 3 is more than the two pages, so neither page is destroyed when the user
            // swipes away from it.
            viewPager.setOffscreenPageLimit(3);
        }
        // Creates one tab per adapter page, with the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);

        int[] icons = {
                R.drawable.ic_microphone_white,
                R.drawable.ic_audiotrack_white,
                R.drawable.ic_library_music_black
        };

        int[] colors = {
                getResources().getColor(R.color.colorLightBlue),
                getResources().getColor(R.color.grey_20),
                getResources().getColor(R.color.grey_20)
        };

        // icons[i] and colors[i] are read by tab position, so both arrays need at least as many
        // entries as there are tabs; with two tabs, tab 0 gets the microphone icon in light blue
        // and tab 1 the audiotrack icon in grey, and the third entries go unused.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(icons[i]);
            Objects.requireNonNull(
                    Objects.requireNonNull(tabLayout.getTabAt(i))
                            .getIcon())
                    .setColorFilter(colors[i], PorterDuff.Mode.SRC_IN);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab being left goes back to grey; the selected tab turns light blue below.
                Objects.requireNonNull(tab.getIcon())
                        .setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The recorder tab at position 0 keeps the toolbar pinned and hides the player bar
                // container; any other tab lets the toolbar scroll away and come back on any
                // downward scroll (ENTER_ALWAYS), and shows the container.
                if (tab.getPosition() == 0) {
                    params.setScrollFlags(0);
                    toolbar.setLayoutParams(params);
                    fLayoutQuickControls.setVisibility(View.GONE);
                } else {
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    toolbar.setLayoutParams(params);
                    fLayoutQuickControls.setVisibility(View.VISIBLE);
                }
                Objects.requireNonNull(getSupportActionBar())
                        .setTitle(pagerAdapter.titleList.get(tab.getPosition()));

                Objects.requireNonNull(tab.getIcon()).setColorFilter(
                        getResources().getColor(R.color.colorLightBlue), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Requests a fresh interstitial; interstitialAd must already exist.
     */
    public void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Initializes the Mobile Ads SDK with the app id, creates the interstitial for the ad unit,
     * starts loading it and then registers the listener.
     */
    public void initAds() {
        Context context = getApplicationContext();

        final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
        MobileAds.initialize(context, APP_ID, null);

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        loadAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                Log.e("AD", "Showed Ad");
                interstitialAd.show();
                adShown = true;
            }
        });
        adInitialized = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A recreated activity already has its player bar back, if one was shown.
        smallBarShown = getSupportFragmentManager().findFragmentByTag("SmallBarPlayerFragment") != null;
        // Makes this activity receive the grant and deny callbacks for the request below.
        getPermissionHelper().setListener(this);

        // The outcome arrives in onPermissionsGranted or onPermissionsDenied.
        getPermissionHelper().startPermissionRequests(this, (
                new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
        ));
    }


    @Override
    public void onPlaybackStopped() {
        // requireNonNull throws if the flag is true but no fragment with that tag is found.
        if (smallBarShown) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(Objects.requireNonNull(fragmentManager.findFragmentByTag("SmallBarPlayerFragment")));
            // Playback may stop while this activity is in the background with its state saved.
            transaction.commitAllowingStateLoss();
            // Cleared so that the next start adds a new bar.
            smallBarShown = false;
        }
    }


    @Override
    public void onPlaybackStarted() {

        if (!smallBarShown) {
            // The flag is set before the commit, so a second start callback before the transaction
            // runs does not add a second bar.
            smallBarShown = true;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(
                    R.id.fLayoutQuickControlsContainer,
                    new SmallBarPlayerFragment(),
                    "SmallBarPlayerFragment");
            // Playback may start while this activity is in the background with its state saved.
            transaction.commitAllowingStateLoss();
        }

    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // If sound is already playing when preparation ends and no bar is shown, the media
        // listener is told that playback started, so a bar can appear.
        if (SoundServiceManager.isPlaying() && !smallBarShown) {
            getMediaListener().onPlaybackStarted();
        }
    }

    @Override
    public void onBackPressed() {
        // The task goes to the background and this activity is not finished.
        moveTaskToBack(true);
    }

    public boolean isAdInitialized() {
        return adInitialized;
    }

    @Override
    public void onPermissionsDenied() {
        // The indefinite snackbar stays until it is dismissed; Enable finishes the activity and
        // starts it again with the same intent, so onCreate repeats the permission request.
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.msg_permissions), Snackbar.LENGTH_INDEFINITE)
                .setAction("Enable", view -> {
                    finish();
                    startActivity(getIntent());
                });
        snackbar.show();
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // The stop-service flag is set before super.onDestroy runs; the other activities set it to
        // false on Back.
        setStopsService(true);
        super.onDestroy();
    }
}
