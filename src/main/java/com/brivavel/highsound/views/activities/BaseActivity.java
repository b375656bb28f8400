/*
 * Base screen for the player UI: it binds to the sound service on creation and listens for the
 * service's local broadcasts. PlaybackStatusReceiver maps the prepared, metachanged and
 * playedorpaused actions to onPrepared, onTrackChanged and onPlayStateChanged. These post to the
 * main thread and fan out to every registered state listener, while rename, delete and source
 * events go to track listeners; the activity itself may not register as a listener. It also loads
 * song lists from a SoundCategory, routes runtime permission results to an ActivityHolder, and
 * handles the equalizer, search and home menu actions.
 */
package com.brivavel.highsound.views.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.SoundUtils;

import app.player.callbacks.PlaybackListener;
import app.player.callbacks.RangeListener;
import app.player.callbacks.VolumeListener;
import app.player.models.SoundCategory;
import app.player.service.SoundServiceManager;
import app.audio.common.ActivityHolder;
import app.audio.common.ActivityType;

import com.google.firebase.iid.FirebaseInstanceId;
import com.brivavel.highsound.R;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity implements  ServiceConnection, VolumeListener, RangeListener {


    /**
     * Source for loadAllSongs and searchSongs; null until setSoundCategory is called.
     */
    public SoundCategory soundCategory;

    public PlaybackListener mediaListener;


    /**
     * False by default, so destroying an activity leaves the service running unless a subclass
     * turns this on.
     */
    public boolean stopsService = false;




    /**
     * Receivers of prepared, track-change and play-state events, which are always delivered
     * through mainHandler. Duplicates are kept, and each copy is called.
     */
    public ArrayList<VolumeListener> stateListeners = new ArrayList<>();




    /**
     * Static; each onCreate overwrites it, so it refers to whichever BaseActivity was created
     * last.
     */
    public static RangeListener current;



    /**
     * Receivers of rename, delete and source events.
     */
    public ArrayList<RangeListener> trackListeners = new ArrayList<>();
    /**
     * Lets listener dispatch run on the UI thread, whatever thread the event came in on.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public PlaybackStatusReceiver playbackReceiver;
    /**
     * The live service binding; bindSoundService replaces it and onDestroy drops it.
     */
    public SoundServiceManager.ServiceConnectionWrapper.ServiceBinding serviceBinding;
    /**
     * Untyped list cached by loadAllSongs and searchSongs, each call replacing it.
     */
    public ArrayList songs = new ArrayList<>();

    /**
     * Holds the request code and listener that onRequestPermissionsResult reports to.
     */
    public ActivityHolder permissionHelper;

    /**
     * Holds the activity only weakly, so a registered receiver does not keep a destroyed activity
     * reachable; once it has been collected, broadcasts are ignored.
     */
    public static final class PlaybackStatusReceiver extends BroadcastReceiver {

        public final WeakReference<BaseActivity> activityRef;

        public PlaybackStatusReceiver(final BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final BaseActivity activity = activityRef.get();

            // Stays -1 for any other action, which then matches no case and is dropped.
            int broadcastId = -1;

            if (action == null || activity == null) {
                return;
            }

            switch (action) {
                case "com.brivavel.highsound.prepared":
                    broadcastId = 0;
                    break;
                case "com.brivavel.highsound.metachanged":

                    broadcastId = 1;
                    break;
                case "com.brivavel.highsound.playedorpaused":
                    broadcastId = 2;
                    break;

                case "com.brivavel.highsound.error":
                    broadcastId = 3;
                    break;
            }


            switch (broadcastId) {
                case 0:
                    Log.e("PlaybackStatusReceiver", action);
                    // Metachanged and playedorpaused carry the song index.
                    activity.onPrepared();
                    break;
                case 1:
                    Log.e("PlaybackStatusReceiver", action);
                    // -1 if the broadcast has no position extra.
                    activity.onTrackChanged(intent.getIntExtra("position", -1));
                    break;
                case 2:
                    Log.e("PlaybackStatusReceiver", action);
                    activity.onPlayStateChanged(intent.getIntExtra("position", -1));
                    break;

                case 3:
                    // Errors are only logged; no listener is told.
                    Log.e("PlaybackStatusReceiver", action);

                    break;
            }
        }
    }


    public void setSoundCategory(SoundCategory soundCategory) {
        this.soundCategory = soundCategory;
    }

    public void setStopsService(boolean stopsService) {
        this.stopsService = stopsService;
    }

    public ArrayList getSongs(){
        return  songs;
    }

    public SoundCategory getSoundCategory(){
        return soundCategory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks every screen built on this class to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        permissionHelper = new ActivityHolder();

        // Binding is asynchronous; onServiceConnected later pushes the current queue index to the
        // listeners.
        bindSoundService();

        playbackReceiver = new PlaybackStatusReceiver(this);

        // Hardware volume keys adjust the music stream, the one the service plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        current = this;

        try {
            final IntentFilter filter = new IntentFilter();

            filter.addAction("com.brivavel.highsound.prepared");

            filter.addAction("com.brivavel.highsound.metachanged");

            filter.addAction("com.brivavel.highsound.playedorpaused");

            filter.addAction("com.brivavel.highsound.error");

            // Registered with the same app-wide LocalBroadcastManager the service sends to, for
            // the four actions it broadcasts.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(playbackReceiver, filter);
            // Passing the activity scopes the listener to it, so the callback is dropped once the
            // activity stops; a success only produces a log line.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
                Log.e("FirebaseInstanceID", "Instance ID token received");

            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Results for other request codes are ignored. One denied permission makes the whole
            // request denied, e.g. [GRANTED, DENIED] reports denied; an empty result array, as for
            // a cancelled request, also counts as denied.
            if (requestCode == permissionHelper.requestCode) {
                if (grantResults.length > 0) {
                    boolean isDenied = false;

                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            isDenied = true;
                            break;
                        }
                    }

                    if (isDenied) {
                        permissionHelper.listener.onPermissionsDenied();
                    } else {
                        permissionHelper.listener.onPermissionsGranted();
                    }
                } else {
                    permissionHelper.listener.onPermissionsDenied();
                }
            }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Hides the equalizer item when SoundUtils reports it cannot be shown.
        if(!SoundUtils.canShowEqualizer(this))
            menu.removeItem(R.id.action_equalizer);

        return true;
    }

    public ArrayList loadAllSongs(){
        // A null query lists every song. The result also replaces the cached songs. soundCategory
        // must be set first.
        songs = getSoundCategory().buildFlatList(this,  null);
        return songs;
    }

    public  ArrayList searchSongs(String query){
        // Works like loadAllSongs but filtered by the query, and the cached songs become the
        // filtered result.
        songs = getSoundCategory().buildFlatList(this, query);
        return songs;
    }


    @Override
    public void onDestroy() {
        try {
            // Unregistering first stops broadcasts from reaching an activity being torn down; any
            // failure is logged so unbinding and cleanup still run.
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(playbackReceiver);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Releases this activity's binding; the null records that nothing is bound any more.
        if(serviceBinding != null){
            SoundServiceManager.unbind(serviceBinding);
            serviceBinding = null;
        }

        // The service is stopped only when this activity says so.
        if(stopsService) SoundServiceManager.stopService(getApplicationContext());


        // Runnables already posted to mainHandler read these lists only when they run, so clearing
        // them here also silences events queued before destruction.
        stateListeners.clear();
        trackListeners.clear();
        super.onDestroy();

    }



    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder itself is not used; the current queue index from SoundServiceManager is
        // pushed to listeners so the UI matches what is already playing.
        onTrackChanged(SoundServiceManager.getQueueIndex());

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only logged; serviceBinding is kept as is.
        Log.e("Disconnect", "Disconnect");

    }

    @Override
    public void onPlayStateChanged(int position) {
        // Posted to the main looper, so listeners always run on the UI thread. onSoundRenamed and
        // onSoundDeleted instead run on the caller's thread.
        mainHandler.post(() -> {
            for (VolumeListener listener : stateListeners){
                if(listener != null)
                listener.onPlayStateChanged(position);
            }
        });

    }

    @Override
    public void onSoundRenamed(int id, int position) {
        for (RangeListener listener : trackListeners){
            if(listener != null)
                listener.onSoundRenamed(id, position);
        }
    }

    @Override
    public void onTrackChanged(int position) {
        mainHandler.post(() -> {
            for (VolumeListener listener : stateListeners){
                if(listener != null)
                listener.onTrackChanged(position);
            }
        });
    }

    @Override
    public void onSoundDeleted(int id, int position) {
        for (RangeListener listener : trackListeners){
            if(listener != null)
                listener.onSoundDeleted(id, position);
        }
    }

    @Override
    public void setSource(Uri folder) {
        // Posted to the main thread like the state events.
        mainHandler.post(() -> {
            for (RangeListener listener : trackListeners){
                if(listener != null)
                    listener.setSource(folder);
            }
        });
    }

    @Override
    public void onPrepared() {
        mainHandler.post(() -> {
            for (VolumeListener listener : stateListeners){
                if(listener != null)
                listener.onPrepared();
            }
        });
    }

    public PlaybackListener getMediaListener() {
        return mediaListener;
    }

    public void setPlaybackListener(PlaybackListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * Registers a track listener; the activity itself must not be added.
     * @param listener the listener to register
     */

    public void addTrackListener(RangeListener listener) {

        // Null is ignored, and a listener added twice is stored and notified twice.
        if(listener == this)
            throw  new UnsupportedOperationException("Override the method, dont add a listener");

        if (listener != null)
            trackListeners.add(listener);
    }

    public void unregisterStateListener(final VolumeListener listener) {
        if(listener != null){
            // Works like removeStateListener; removes only the first matching entry.
            stateListeners.remove(listener);
        }
    }

    public void addStateListener(final VolumeListener listener){

      if(listener == this)
          throw  new UnsupportedOperationException("Override the method, dont add a listener");

        if(listener != null) {
            stateListeners.add(listener);
            Log.e("SoundListener", listener.toString());
        }
    }

    public void removeStateListener(final VolumeListener listener){
        if(listener != null){
            stateListeners.remove(listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result, from the equalizer panel (request 100), search or any other
        // activity, triggers a rebind.
        bindSoundService();
    }

    /**
     * Binds this activity to the sound service.
     */
    public void bindSoundService(){

        // The earlier binding goes only once the new one holds the service, so that the service
        // is never left unbound in between.
        SoundServiceManager.ServiceConnectionWrapper.ServiceBinding previous = serviceBinding;
        serviceBinding = SoundServiceManager.bind(this, this);
        SoundServiceManager.unbind(previous);

    }

    public ActivityHolder getPermissionHelper(){
        return permissionHelper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case R.id.action_equalizer:

                try {
                    final Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

                    // The session id comes from the service side, so the system equalizer controls
                    // the session that broadcastState keeps open.
                    effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, SoundServiceManager.getAudioSessionId());

                    // When no equalizer can be shown, or starting one throws
                    // ActivityNotFoundException, the same error toast appears instead.
                    if (SoundUtils.canShowEqualizer(this)) {
                        startActivityForResult(effects,100);
                    }
                     else
                        MDToast.makeText(this, getString(R.string.msg_error_equalizer_not_found), MDToast.LENGTH_SHORT, 3).show();

                } catch (ActivityNotFoundException e){
                            MDToast.makeText(this, getString(R.string.msg_error_equalizer_not_found), MDToast.LENGTH_SHORT, 3).show();
                }

                break;

            case android.R.id.home:
                // Up navigation behaves like the back button and consumes the event.
                getOnBackPressedDispatcher().onBackPressed();
                return  true;

            case R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setAction("navigate_search");

                // The request code is the enum ordinal; onActivityResult rebinds when search
                // returns.
                this.startActivityForResult(intent, ActivityType.SEARCH_ACTIVITY.ordinal());

                break;
        }


        // Equalizer, search and unknown items all fall through here, so their return value comes
        // from the superclass.
        return super.onOptionsItemSelected(item);
    }
}
