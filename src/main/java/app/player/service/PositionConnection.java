/*
 * Bind callback that holds a start index and a list, then plays from that index through
 * SoundServiceManager.playAt once connected. playAt also turns shuffle off. Disconnects are
 * ignored.
 */
package app.player.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

public final class PositionConnection implements ServiceConnection {

    public final int position;
    public final ArrayList sounds;

    public PositionConnection(int position, ArrayList sounds) {
        this.position = position;
        this.sounds = sounds;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) { }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        SoundServiceManager.playAt(position, sounds);
    }

}
