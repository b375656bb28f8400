/*
 * Bind callback that plays the held list through SoundServiceManager.playList once the sound
 * service connects; disconnects are ignored.
 */
package app.player.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

public final class PlaylistConnection implements ServiceConnection {

    public final ArrayList sounds;

    public PlaylistConnection(ArrayList sounds) {
        this.sounds = sounds;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) { }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Runs after ServiceConnectionWrapper has stored the service, so playList finds it
        // non-null.
        SoundServiceManager.playList(sounds);
    }

}
