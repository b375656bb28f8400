/*
 * Static front for SoundService. It keeps one shared service reference, which
 * ServiceConnectionWrapper sets when a bind completes and clears on disconnect, and which unbind
 * clears once no binding remains. playSounds acts at once when connected; otherwise it starts and
 * binds the service with a PositionConnection or PlaylistConnection that repeats the request after
 * connecting. Most other calls do nothing while the service is null and return defaults (false, 0,
 * null, -1), and they print exceptions instead of throwing. Bindings are stored by ContextWrapper,
 * and unbind needs the ServiceBinding that bind returned.
 */
package app.player.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.player.models.Sound;
import com.brivavel.highsound.services.SoundService;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class SoundServiceManager {

    public static SoundService service = null;
    /**
     * Keys are held weakly, so an entry lasts only while something else, such as a ServiceBinding,
     * still refers to its wrapper.
     */
    public static final WeakHashMap<Context, ServiceConnectionWrapper> connections = new WeakHashMap<>();

    /**
     * shuffle false plays from position through playAt; shuffle true hands the list to playList
     * and ignores position.
     */
    public static void playSounds(Context context, int position,
                                    ArrayList<Sound> songs, boolean shuffle) {

        if(!shuffle) {

            try {

                if(service != null) {
                    SoundServiceManager.playAt(position, songs);
                } else {
                    PositionConnection positionConnection = new PositionConnection(position, songs);
                    bind(context, positionConnection);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {

                if (service != null) {
                    SoundServiceManager.playList(songs);
                } else {
                    PlaylistConnection playlistConnection = new PlaylistConnection(songs);
                    bind(context, playlistConnection);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Needs a connected service whose getSongs is not null; it is called only after a null check
     * or from a connection callback.
     */
    public static void playAt(int position, ArrayList<Sound> songs) {

        // Shuffle is turned off before playing by position.
        setShuffle(false);

        // List equality compares elements with Sound's inherited equals, so the lists match only
        // when they hold the same Sound objects in the same order; otherwise the new list is
        // loaded starting at position.
        if (!service.getSongs().equals(songs)) {
            service.playFrom(position, songs);
        } else {
            service.playAt(position);
        }

    }

    public static void playList(ArrayList<Sound> songs) {

        // A new list is loaded as a whole; the same list makes the service play a random entry
        // instead.
        if (!service.getSongs().equals(songs)) {
            service.playList(songs);
        } else {
            service.playRandom();
        }

    }

    public static void enqueue(ArrayList<Sound> songs) {
        try {
            if (service != null) {
                service.setSongs(songs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a service.
     */
    public static void setShuffle(boolean shuffle) {
        try {

            if (service != null)
                service.setShuffle(shuffle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void skipPrevious() {
        try {
            if (service != null) {
                service.playPrevious();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void skipNext() {
        try {
            if (service != null) {
                service.playNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service before binding, then returns a handle for unbind, or null when
     * bindService fails; nothing is stored on failure.
     */
    public static ServiceConnectionWrapper.ServiceBinding bind(final Context context,
                                      final ServiceConnection callback) {

        // A new wrapper on each call gives a distinct map key, so two binds from one context don't
        // overwrite each other.
        ContextWrapper wrapper = new ContextWrapper(context);
        wrapper.startService(new Intent(wrapper, SoundService.class));

        ServiceConnectionWrapper connectionWrapper =
                new ServiceConnectionWrapper(callback);

        if (wrapper.bindService((new Intent()).setClass(wrapper, SoundService.class),
                connectionWrapper, Context.BIND_AUTO_CREATE)) {
            connections.put(wrapper, connectionWrapper);
            return new ServiceConnectionWrapper.ServiceBinding(wrapper);
        }

        return null;

    }

    public static boolean isPlaying() {
        try {
            if (service != null) {
                return service.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports the service's current playback position, while getQueueIndex reports its position in
     * the list.
     */
    public static int getPosition() {
        try {

            if (service != null) {
                return service.getCurrentPosition();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;

    }

    public static int getQueueIndex(){
        try {
            if (service != null) {
                return service.getPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Sound getCurrentSound() {
        try {
            if (service != null) {
                return service.getCurrentSong();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getAudioSessionId() {
        try {
            if (service != null) {
                return service.getAudioSessionId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void setPosition(int position) {
        try {
            if (service != null) {
                service.seekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null binding or for one already removed, so calling it twice is harmless.
     */
    public static void unbind(final ServiceConnectionWrapper.ServiceBinding binding) {

        if (binding == null)
            return;

        final ContextWrapper contextWrapper = binding.wrapper;
        final ServiceConnectionWrapper serviceBinder = connections.remove(contextWrapper);

        if (serviceBinder == null) return;

        contextWrapper.unbindService(serviceBinder);

        // Drop the service reference once nothing is bound anymore
        if (connections.isEmpty()) {
            service = null;
        }

    }

    /**
     * Only stops the service; it neither removes bindings nor clears the shared reference.
     */
    public static void stopService(Context context) {
        ContextWrapper wrapper = new ContextWrapper(context);
        wrapper.stopService(new Intent(wrapper, SoundService.class));
    }

    public static class ServiceConnectionWrapper implements ServiceConnection {

        public ServiceConnection delegate;

        public ServiceConnectionWrapper(ServiceConnection delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The shared field is set before the delegate runs, so a delegate that plays at once
            // sees a live service. The cast expects the service's LocalBinder.
            SoundServiceManager.service = ((SoundService.LocalBinder) service).getService();

            // delegate must be non-null here, unlike in the disconnect path.
            delegate.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The delegate hears of the disconnect before the shared reference is cleared.
            if(delegate != null) {
                delegate.onServiceDisconnected(name);
            }
            SoundServiceManager.service = null;
        }

        /**
         * Handle returned by bind; its wrapper is the map key that unbind removes.
         */
        public static final class ServiceBinding {

            public ContextWrapper wrapper;

            public ServiceBinding(ContextWrapper wrapper) {
                this.wrapper = wrapper;
            }

        }

    }

}
