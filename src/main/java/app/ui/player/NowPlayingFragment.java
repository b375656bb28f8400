/*
 * Shows the sound the player service is on: its title, artwork, a blurred copy of the artwork as
 * background, duration, elapsed time and seek bar, plus play/pause, next and previous buttons.
 * onCreateView binds the views, onViewCreated registers the fragment as a state listener and
 * attaches the seek bar listener, and onDestroyView removes both. A track change loads artwork
 * through ImageLoader, whose ArtworkLoadListener passes a bitmap to loadBlurredArtwork, which runs
 * a BlurTask. A play-state change refreshes the icon and posts progressUpdater, which polls the
 * service position to move the seek bar and elapsed text.
 */
package app.ui.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.util.SoundUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.player.models.Sound;
import app.player.service.SoundServiceManager;

import com.brivavel.highsound.R;

import java.lang.ref.WeakReference;
import java.util.Objects;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class NowPlayingFragment extends PlayerFragmentBase implements View.OnClickListener {

    public TextView elapsedView;

    public TextView durationView;

    public TextView titleView;

    public ImageView artView;

    public ImageView backgroundView;

    public MaterialIconView playPauseButton;

    public SeekBar seekBar;

    public BlurTask blurTask;

    public Sound currentSound;

    /**
     * Reschedules itself every 50 ms only while the service exists and is playing. After a pause
     * the loop ends, and updatePlayIcon or onResume starts it again.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long currentPosition = 0;
            try {
                // The position is in the same unit as the seek bar maximum set from the sound's
                // time, and it is in milliseconds here, so 83500 shows formatSeconds(83).
                currentPosition = SoundServiceManager.getPosition();
                if (progressUpdater == null)
                    return;
                try {
                    seekBar.setProgress((int) currentPosition);
                    if (elapsedView != null) {
                        // The elapsed text is only updated while the fragment is attached, because
                        // the view can outlive the activity for one tick.
                        if (getActivity() != null)
                            elapsedView.setText(SoundUtils.formatSeconds(currentPosition / 1000));
                    }
                    // If an exception is thrown above, this line is skipped, so the loop stops
                    // rather than repeating the failure every 50 ms.
                    if (SoundServiceManager.service != null && SoundServiceManager.isPlaying())
                        seekBar.postDelayed(progressUpdater, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                e.getStackTrace();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Undoes what onResume and onViewCreated set up, so no tick or blur result arrives after
        // this point.
        getBaseActivity().unregisterStateListener(this);
        if (progressUpdater != null)
            seekBar.removeCallbacks(progressUpdater);
        if (blurTask != null)
            blurTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The seek bar is null until onCreateView has run, so the loop only starts once views
        // exist.
        if (seekBar != null)
            seekBar.post(progressUpdater);
    }

    public void updatePlayIcon() {
        // The loop is posted before the icon is chosen. A tick then runs even when paused, which
        // brings the seek bar up to the current position.
        seekBar.post(progressUpdater);

        if (SoundServiceManager.service != null && SoundServiceManager.isPlaying()) {
            playPauseButton.setIcon(MaterialDrawableBuilder.IconValue.PAUSE_CIRCLE);
        } else {
            playPauseButton.setIcon(MaterialDrawableBuilder.IconValue.PLAY_CIRCLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enable the options menu and refresh it when the fragment is visible
        setHasOptionsMenu(true);
    }

    @Override
    public void onTrackChanged(int position) {
        // Without a service or a queue there is no current sound, so the views keep their previous
        // content.
        if (SoundServiceManager.service != null && SoundServiceManager.service.getQueue() != null) {
            currentSound = SoundServiceManager.getCurrentSound();
            String title = currentSound.title;
            long songId = currentSound.id;
            titleView.setText(title);
            ImageLoader imageLoader = ImageLoader.getInstance();
            String artworkUri = SoundUtils.albumArtUri(songId).toString();
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheInMemory(true);
            // This image is shown in the artwork view itself. The listener's failure path
            // separately blurs ic_default_artwork for the background.
            options.showImageOnFail(R.drawable.ic_empty_sound);
            imageLoader.displayImage(artworkUri, artView, options.build(),
                    new ArtworkLoadListener(this));

            durationView.setText(SoundUtils.formatDuration(currentSound.getTime().longValue()));
            // The seek bar maximum is set to the sound's duration, so progress values from the
            // loop and from user drags are positions within the sound.
            seekBar.setMax(currentSound.getTime().intValue());
            updatePlayIcon();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.now_playing_PlayPause:
                // The icon is switched here at once. When a play-state callback arrives,
                // updatePlayIcon sets it again from the service state.
                if (SoundServiceManager.isPlaying()) {
                    try {
                        if (SoundServiceManager.service != null)
                            SoundServiceManager.service.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playPauseButton.setIcon(MaterialDrawableBuilder.IconValue.PLAY_CIRCLE);
                } else {
                    try {
                        if (SoundServiceManager.service != null)
                            SoundServiceManager.service.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playPauseButton.setIcon(MaterialDrawableBuilder.IconValue.PAUSE_CIRCLE);
                }
                break;
            case R.id.now_playing_Next:
                // Shuffle is turned off before skipping forward. Skipping back leaves it unchanged.
                SoundServiceManager.setShuffle(false);
                SoundServiceManager.skipNext();
                break;
            case R.id.now_playing_Previous:
                SoundServiceManager.skipPrevious();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(inflater.getContext());
        View viewInflated = localInflater.inflate(R.layout.fragment_now_playing, container, false);
        titleView =
                viewInflated.findViewById(R.id.text_now_playing_title);
        // A TextView only runs a marquee while it is selected, so this lets a long title scroll if
        // the layout sets marquee ellipsizing.
        titleView.setSelected(true);
        artView =
                viewInflated.findViewById(R.id.now_playing_photo);
        backgroundView =
                viewInflated.findViewById(R.id.backgroundImageView);
        playPauseButton =
                viewInflated.findViewById(R.id.now_playing_PlayPause);
        MaterialIconView nextButton =
                viewInflated.findViewById(R.id.now_playing_Next);
        MaterialIconView previousButton =
                viewInflated.findViewById(R.id.now_playing_Previous);
        durationView =
                viewInflated.findViewById(R.id.now_playing_track_duration);
        seekBar = viewInflated.findViewById(R.id.seekBar);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        elapsedView =
                viewInflated.findViewById(R.id.now_playing_elapsed_time);
        // This first task is never executed. It only gives onDestroyView something to cancel until
        // loadBlurredArtwork replaces it.
        blurTask = new BlurTask(this, backgroundView);
        final Toolbar toolbar = viewInflated.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar is optional in the layout. When it is present, it becomes the activity's
            // action bar, with the up arrow and an empty title.
            getBaseActivity().setSupportActionBar(toolbar);
            ActionBar ab = getBaseActivity().getSupportActionBar();
            // Throws NullPointerException if getSupportActionBar() returns null after the toolbar
            // is set.
            Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }
        return viewInflated;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Paired with unregisterStateListener in onDestroyView.
        getBaseActivity().addStateListener(this);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(
                    new SeekBarListener(this)
            );
        }
    }

    @Override
    public void onPlayStateChanged(int position) {
        try {
            // The position is ignored. Play or pause only refreshes the play icon and restarts the
            // progress loop.
            updatePlayIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blurs the given artwork in the background and shows it behind the player.
     */
    public void loadBlurredArtwork(Bitmap bm) {
        // Cancelling with interruption stops the older task's onPostExecute, so the blur of a
        // previous track cannot overwrite a newer one. An AsyncTask runs only once, so each
        // artwork needs a new task.
        if (blurTask != null)
            blurTask.cancel(true);
        blurTask = new BlurTask(this, backgroundView);
        blurTask.execute(bm);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored, and false tells the host that this fragment did not
        // consume the item.
        super.onOptionsItemSelected(item);
        return false;
    }

    /**
     * The fragment and image view are held through weak references, so a running blur does not
     * keep a destroyed fragment or view in memory.
     */
    public static class BlurTask extends AsyncTask<Bitmap, Void, Drawable> {

        public WeakReference<ImageView> imageRef;

        public WeakReference<NowPlayingFragment> fragmentRef;

        public BlurTask(NowPlayingFragment fragment, ImageView imageView) {
            super();
            fragmentRef = new WeakReference<>(fragment);
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Drawable doInBackground(Bitmap... bitmaps) {
            Drawable newImage;
            try {
                // Only the first bitmap is blurred. If the fragment has been collected, get()
                // returns null, and the resulting exception is caught and yields null.
                newImage = SoundUtils.blur(bitmaps[0],
                        fragmentRef.get().getActivity(), 6);
            } catch (Exception e) {
                e.printStackTrace();
                newImage = null;
            }
            return newImage;
        }

        @Override
        public void onPostExecute(Drawable result) {
            // A null result, from a failure or a collected fragment, leaves the current background
            // unchanged.
            if (result != null) {
                imageRef.get().setImageDrawable(result);
            }

        }

    }

}
