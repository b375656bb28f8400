/*
 * Drives the small playback bar. It shows the current sound's title, image, progress and a play or
 * pause icon, and its buttons call SoundServiceManager to pause, skip or broadcast state. Track
 * and play-state callbacks from the base activity refresh the bar, with a full redraw only when
 * the sound id changes. Progress comes from progressUpdater, a runnable posted on the progress bar
 * that loops while playing, is restarted by onResume() and updatePlayIcon, and is removed in
 * onDestroyView. Tapping the bar opens NowPlayingActivity with the current sound.
 */
package app.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.SoundUtils;
import app.audio.common.ActivityType;
import app.player.models.Sound;
import app.player.service.SoundServiceManager;

import com.brivavel.highsound.R;
import com.brivavel.highsound.views.activities.NowPlayingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class SmallBarPlayerFragment extends PlayerFragmentBase implements  View.OnClickListener {

    public ImageView photoView;
    public View rootView;
    public RelativeLayout smallBar;
    public MaterialIconView playPauseIcon, nextIcon, previousIcon;
    public TextView titleView;
    public ProgressBar progressBar;
    /**
     * The sound last drawn; onTrackChanged compares its id with the service's current song to
     * decide whether a full redraw is needed.
     */
    public Sound currentSound;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered once the activity exists; onDestroyView unregisters it.
        this.getBaseActivity().addStateListener(this);
    }

    @Override
    public void onDestroyView() {
        this.getBaseActivity().unregisterStateListener(this);
        // Drops any pending progress post so the loop does not touch a view that is going away.
        if (progressUpdater != null) {
            progressBar.removeCallbacks(progressUpdater);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (progressBar != null) {
            progressBar.post(progressUpdater);
        }
    }

    public void updateUi() {
        // Nothing is drawn until the service exists.
        if (SoundServiceManager.service != null) {
            currentSound = SoundServiceManager.getCurrentSound();
            titleView.setText(currentSound.title);
            ImageLoader imageLoader = ImageLoader.getInstance();
            String imageUri = SoundUtils.baseName(currentSound.path);
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheOnDisk(true);
            options.showImageOnFail(R.drawable.ic_empty_sound);
            options.resetViewBeforeLoading(true);
            imageLoader.displayImage(imageUri, photoView, options.build());
            // The bar's maximum is the sound's time, so getPosition values fill it in proportion;
            // for example, a time of 120000 with a position of 30000 shows a quarter.
            progressBar.setMax(currentSound.getTime().intValue());
            updatePlayIcon();
        }
    }
    public final void updatePlayIcon() {
        // Posting here restarts the progress loop, which stops itself whenever playback is not
        // running.
        progressBar.post(progressUpdater);

        if (SoundServiceManager.service != null && SoundServiceManager.isPlaying()) {
            this.playPauseIcon
                    .setIcon(MaterialDrawableBuilder.IconValue.PAUSE_CIRCLE);
        } else {
            this.playPauseIcon
                    .setIcon(MaterialDrawableBuilder.IconValue.PLAY_CIRCLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across onCreateView calls. A View can have only one parent, so it is
        // detached from its old parent before being returned again.
        if (this.rootView != null) {
            if (this.rootView.getParent() != null) {
                ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
            }

            return this.rootView;
        }

        this.rootView = LayoutInflater.from(inflater.getContext())
                .inflate(R.layout.fragment_small_bar_player, container, false);

        this.titleView = this.rootView.findViewById(R.id.text_title);


        // The selected state is what lets a marquee-ellipsized TextView scroll its text.
        this.titleView.setSelected(true);

        this.photoView = this.rootView.findViewById(R.id.photo);

        this.playPauseIcon = this.rootView.findViewById(R.id.materialIconBPlayOrPause);
        this.previousIcon = this.rootView.findViewById(R.id.materialIconBPrevious);
        this.nextIcon = this.rootView.findViewById(R.id.materialIconBNext);
        this.progressBar = this.rootView.findViewById(R.id.progBDuration);
        this.smallBar = this.rootView.findViewById(R.id.smallBar);

        this.playPauseIcon.setOnClickListener(this);
        this.nextIcon.setOnClickListener(this);
        this.previousIcon.setOnClickListener(this);
        this.smallBar.setOnClickListener(this);

        return this.rootView;
    }



    @Override
    public void onTrackChanged(int position) {
        try {
            // Any exception, including one from a null service, is printed and the bar is left as
            // it was.
            if (SoundServiceManager.service.getCurrentSong() != null) {
                if (currentSound == null || currentSound.id != SoundServiceManager
                        .service.getCurrentSong().id) {
                    updateUi();
                } else {
                    updatePlayIcon();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.materialIconBPlayOrPause:
                // The icon is swapped right away, not after a state callback; when nothing is
                // playing, this branch calls broadcastState and shows the pause icon.
                if (SoundServiceManager.isPlaying()) {
                    try {
                        if (SoundServiceManager.service != null) {
                            SoundServiceManager.service.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.playPauseIcon.setIcon(MaterialDrawableBuilder.IconValue.PLAY_CIRCLE);
                } else {
                    try {
                        if (SoundServiceManager.service != null) {
                            SoundServiceManager.service.broadcastState();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.playPauseIcon.setIcon(MaterialDrawableBuilder.IconValue.PAUSE_CIRCLE);
                }

                break;
            case R.id.materialIconBPrevious:
                SoundServiceManager.skipPrevious();
                break;
            case R.id.materialIconBNext:
                SoundServiceManager.skipNext();
                break;
            case R.id.smallBar:
                Activity activity = this.getBaseActivity();
                Sound sound = this.currentSound;
                Intent intent = new Intent(activity, NowPlayingActivity.class);
                intent.setAction("navigate_now_playing");
                intent.putExtra("currentSoundCache", sound);
                // The request code is the ordinal of NOW_PLAYING_ACTIVITY, which identifies this
                // launch when its result comes back.
                activity.startActivityForResult(intent,
                        ActivityType.NOW_PLAYING_ACTIVITY.ordinal());

                break;
        }

    }

    /**
     * Reposts itself every 50 ms (about 20 updates a second) while playing. It stops when playback
     * stops and starts again when updatePlayIcon or onResume() posts it.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long position;
            try {
                // An IllegalStateException while reading the position ends this run without
                // reposting, and so does a missing progress bar.
                position = SoundServiceManager.getPosition();
                if (progressBar == null) {
                    return;
                }
            } catch (IllegalStateException e) {
                e.getStackTrace();
                return;
            }
            try {
                // The position is cast to int to match the bar's int progress range.
                progressBar.setProgress((int) position);

                if (SoundServiceManager.service  != null
                        && SoundServiceManager.isPlaying()) {
                    progressBar.postDelayed(progressUpdater, 50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPlayStateChanged(int position) {
        // Icons change only when a current sound exists; errors are printed and ignored.
        if (SoundServiceManager.getCurrentSound() != null) {
            try {
                updatePlayIcon();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
