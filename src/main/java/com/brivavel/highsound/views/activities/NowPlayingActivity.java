/*
 * Full-screen activity that hosts NowPlayingFragment and hands it the Sound stored in the intent
 * extras under "currentSoundCache". Back returns RESULT_CANCELED and leaves the service running.
 */
package com.brivavel.highsound.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import app.player.models.Sound;
import app.ui.player.NowPlayingFragment;

import com.brivavel.highsound.R;

/**
 * Activity to show NowPlayingFragment
 */
public class NowPlayingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_now_playing);
        Bundle extras = getIntent().getExtras();
        // Stays null when there are no extras or no such key, and the fragment is then given null.
        Sound currentSound = null;
        if (extras != null) {
            currentSound = ((Sound) extras.getSerializable("currentSoundCache"));
        }

        // A recreated activity already has its fragment back, which gets the sound from the
        // service once it connects.
        if (savedInstanceState != null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
        nowPlayingFragment.currentSound = currentSound;
        transaction.add(R.id.nowPlayingContainer, nowPlayingFragment, null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {

        // The stop-service flag is cleared before super.onBackPressed finishes the activity.
        setStopsService(false);
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

}
