/*
 * Bound Android service that plays songs from the device's MediaStore through one MediaPlayer and
 * reports its state to the UI as local broadcasts. Clients set a song list and start with
 * playFrom, playAt or playList. Each of these goes through playCurrent, which rebuilds the player
 * and prepares it asynchronously. onPrepared then calls broadcastState to start playback and
 * announce it. Next and previous either step through the list with wraparound or, in shuffle mode,
 * walk a SoundQueue history that grows with random picks; the paused and metaChangePending flags
 * decide whether a track change or a play/pause change is broadcast.
 */
package com.brivavel.highsound.services;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audio.common.AudioConstants;
import app.player.models.Sound;
import app.player.service.SoundQueue;

import java.util.ArrayList;
import java.util.Random;

public class SoundService extends Service implements MediaPlayer.OnPreparedListener
        ,  MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Rebuilt for every track by playCurrent; null after releasePlayer until createPlayer runs
     * again.
     */
    public MediaPlayer mediaPlayer;
    /**
     * The current playlist, indexed by currentIndex; setSongs replaces the reference as a whole
     * rather than copying the list.
     */
    public ArrayList<Sound> songs;
    public int currentIndex;
    public Sound currentSong;
    public final IBinder binder = new LocalBinder();
    /**
     * When true, next and previous walk the queue history instead of list order.
     */
    public boolean shuffle;
    /**
     * Shuffle history of played songs, with position marking the one now playing; it is only
     * assigned by createQueue, so it stays null until playAt or playRandom has run.
     */
    public SoundQueue queue;
    public Random random;
    /**
     * Latest start id from onStartCommand, -1 until the service is started; onUnbind hands it to
     * stopSelf.
     */
    public int startId;
    /**
     * Set by pause so the next broadcastState reports a play/pause change instead of a track
     * change.
     */
    public boolean paused;
    /**
     * Set whenever a new track is loaded; broadcastState clears it when it sends metachanged.
     */
    public boolean metaChangePending;
    /**
     * -1 means no session taken yet; the first player's session id is kept and given to every
     * later player, so audio effects stay attached to one session across tracks.
     */
    public int audioSessionId = -1;

    public SoundService(){
        songs = new ArrayList<>();
        currentIndex = 0;
        shuffle = false;
        random = new Random();
        startId = -1;
        paused = false;
        metaChangePending = false;
    }


    /**
     * onPrepared calls this once a track is ready. It starts playback and opens an audio effect
     * control session so external equalizers can attach to the session id. Because playCurrent
     * always sets metaChangePending, a freshly prepared track always yields metachanged;
     * playedorpaused is sent only after pause with no track loaded since.
     */
    public void broadcastState(){
        synchronized (this) {
            play();


            Intent effectsIntent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            effectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            effectsIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());

            sendBroadcast(effectsIntent);
            if(paused && !metaChangePending ) {
                broadcast("com.brivavel.highsound.playedorpaused", currentIndex);
                paused = false;
            } else {
                if(metaChangePending) metaChangePending = false;
                broadcast("com.brivavel.highsound.metachanged", currentIndex);
            }

        }
    }

    public void playNext() {
        synchronized (this) {


            if (shuffle )
            {
                // At the end of the history a new random song is picked and appended, and the
                // position moves onto it; a queue already at MAX_QUEUE_SIZE is cleared first.
                if(queue.isLast()){
                    currentIndex = pickRandomIndex();
                    Sound next = songs.get(currentIndex);
                    if (queue.sounds.size() == AudioConstants.MAX_QUEUE_SIZE)
                        queue.clearQueue();
                    queue.sounds.addLast(next);
                    queue.position = queue.sounds.indexOf(queue.sounds.getLast());

                } else {
                    // Otherwise step one entry forward, capped at the last entry; e.g. with 3
                    // entries and position 0, position becomes 1 and that entry's song is looked
                    // up in songs to refresh currentIndex.
                    int lastIndex = queue.sounds.indexOf(queue.sounds.getLast());
                    queue.position = queue.position > lastIndex ? lastIndex : queue.position + 1;
                    currentIndex = songs.indexOf(queue.sounds.get(queue.position));
                }
            } else {
                // Leaving shuffle drops the history, and plain list order resumes from
                // currentIndex.
                if (queue.sounds.size() > 0)
                    queue.clearQueue();
                // if current index is last going back to beginning (RepeatMode)
                currentIndex = (currentIndex + 1);
                // Example: with 5 songs and currentIndex 4, the index becomes 5, which is past 4,
                // so it wraps to 0.
                if (currentIndex > songs.size() - 1 )
                    currentIndex = 0;


            }

            try {
                playCurrent();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void playPrevious() {
        synchronized (this) {

            // if current index is first , skip previous  and go to last song
            if (shuffle )
            {
                // Step one entry back, stopping at the first entry instead of wrapping; e.g.
                // position 2 becomes 1, while position 0 stays 0 and replays that song.
                int firstIndex = queue.sounds.indexOf(queue.sounds.getFirst());
                queue.position = queue.position > firstIndex ? queue.position - 1 : firstIndex;
                currentIndex = songs.indexOf(queue.sounds.get(queue.position));
            } else {
                if (queue.sounds.size() > 0)
                    queue.clearQueue();
                // Example: with 5 songs, currentIndex 0 becomes -1, which wraps to 4.
                currentIndex = (currentIndex - 1);
                if (currentIndex < 0 )
                    currentIndex = songs.size() - 1;

            }

            try {
                playCurrent();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Loads songs.get(currentIndex) into a fresh player and prepares it; playback starts only when
     * onPrepared runs. The old player is released first, so one player at a time holds audio
     * resources.
     */
    public void  playCurrent()  {
        // Every track played here is a track change, next and previous after a pause included.
        metaChangePending = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        createPlayer();
        try {

            currentSong = songs.get(currentIndex);

            long currentSongId = currentSong.id;

            Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    currentSongId);

            if (audioSessionId == -1) audioSessionId = mediaPlayer.getAudioSessionId();

            // The session id has to be set before setDataSource moves the player out of its idle
            // state.
            mediaPlayer.setAudioSessionId(audioSessionId);
            mediaPlayer.setDataSource(this, trackUri);

            mediaPlayer.prepareAsync();

            Log.e("GETSESSIONID", mediaPlayer.getAudioSessionId() + "");

        } catch (Exception e){
            // Any failure, including an out-of-range currentIndex thrown by songs.get, reaches the
            // UI as an error broadcast with position -1.
            e.printStackTrace();
            Log.e("ERROR", e.getMessage() + "");
            broadcast("com.brivavel.highsound.error", -1);
        }
    }

    /**
     * Picks a random index within the song list.
     * @return the picked index
     */
    public final int pickRandomIndex(){
        // nextInt(size) returns 0 to size-1, so the check passes on the first draw; an empty song
        // list makes nextInt throw IllegalArgumentException.
        int index = 0;
        boolean valid = false;
        while (!valid) {
            index = random.nextInt(songs.size());
            if(index <= songs.size() - 1) valid = true;
        }
        return index;
    }


    @Override
    public void onDestroy() {

        // Removes the foreground notification along with leaving the foreground state.
        stopForeground(true);

        // Closes the effect control session opened in broadcastState, with the same session id,
        // before the player goes away.
        Intent effectsIntent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        effectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        effectsIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());

        sendBroadcast(effectsIntent);

        releasePlayer();
        super.onDestroy();



    }

    public void createQueue() {
        // starts a new queue holding the current song
        queue = new SoundQueue();
        // currentSong must already be set; playAt and playRandom assign it just before calling
        // here.
        Sound current = getCurrentSong();
        if (queue.sounds.size() == AudioConstants.MAX_QUEUE_SIZE)
            queue.clearQueue();
        queue.sounds.addLast(current);
        queue.position = queue.sounds.indexOf(queue.sounds.getLast());
    }

    public void seekTo(int position){
        synchronized (this) {
            // Position is in milliseconds, and a live player is required.
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Sets the song list and plays the song at the given index.
     * @param index position of the song to play
     * @param songs songs to play from
     */
    public void playFrom(int index, ArrayList<Sound> songs) {
        // The list is replaced before playAt, so the index refers to the new list.
        this.setSongs(songs);
        playAt(index);
    }

    public void setShuffle(Boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app get them; position
     * carries the song index, or -1 when none applies.
     */
    public void broadcast(String action, int position) {
        Intent broadcast = new Intent();
        broadcast.putExtra("position", position);
        broadcast.setAction(action);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(broadcast);
    }

    public void playList(ArrayList<Sound> songs) {
        this.setSongs(songs);
        // playRandom turns shuffle on, so starting a whole list this way always plays in shuffle
        // mode from a random song.
        playRandom();
    }

    public int getAudioSessionId(){
        return audioSessionId;
    }

    /**
     * Indexes past the end fall back to 0, e.g. playAt(3) with 3 songs plays index 0; a negative
     * index makes songs.get throw, which is caught and only logged.
     */
    public void playAt(int i) {
        metaChangePending = true;
        currentIndex = i;
        if (currentIndex >= songs.size()) {
            currentIndex = 0;
        }
        try {
            currentSong = songs.get(currentIndex);
            createQueue();
            playCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSongs(ArrayList<Sound> songs) {
        this.songs = songs;

    }

    /**
     * Returned from onBind; in-process clients cast the IBinder and call getService to reach this
     * instance directly.
     */
    public class LocalBinder extends Binder {

        public SoundService getService() {
            return SoundService.this;
        }
    }



    public int getCurrentPosition() {
        // Reports 0 when no player exists, such as after releasePlayer.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;

    }

    public SoundQueue getQueue() {
        return queue;
    }

    public Sound getCurrentSong() {

        return currentSong;

    }

    public int getPosition() {
        return currentIndex;
    }

    public ArrayList<Sound> getSongs() {
        return songs;
    }

    public void createPlayer() {
        try {

            // Every callback is routed to this service; the partial wake lock keeps the CPU
            // running during playback with the screen off. A failure here is broadcast as an
            // error.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

        } catch (Exception e){
            e.printStackTrace();
            broadcast("com.brivavel.highsound.error", -1);
        }
    }

    public void play(){
        synchronized (this) {
            // Starts or resumes the prepared player without broadcasting; broadcastState does the
            // announcing.
            mediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        // A null player surfaces as NullPointerException, which is caught so the method returns
        // false.
        try {
            synchronized (this) {
                return mediaPlayer.isPlaying();
            }
        } catch (NullPointerException ex){
            ex.printStackTrace();
        }
        return false;
    }

    public void pause() {
        synchronized (this) {
            mediaPlayer.pause();
            // Marks the pause so a later broadcastState reports playedorpaused rather than a track
            // change.
            paused = true;
            broadcast("com.brivavel.highsound.playedorpaused", currentIndex);
        }
    }

    public void playRandom(){
        metaChangePending = true;
        shuffle = true;
        try {
            currentIndex = pickRandomIndex();
            currentSong = songs.get((currentIndex));
            createQueue();
            playCurrent();

        } catch (Exception e){
            e.printStackTrace();
        }
    }




    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // stopSelf(startId) stops the service only if no newer start request has arrived since;
        // returning true asks for onRebind on later binds.
        stopSelf(startId);
        return true;
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        // prepared goes out first; broadcastState then starts playback and sends the track or
        // play-state broadcast.
        broadcast("com.brivavel.highsound.prepared", -1);
        broadcastState();

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        String pstring = "";

        switch (what) {
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                pstring = "New metadata available";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                pstring = "Buffering started";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                pstring = "Buffering finished";
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                pstring = "Unknown media info";
                break;
            default:
                pstring = "other case of media info";
                break;
        }

        Log.i("M_PLAYER_INFO", pstring);
        // Returning true marks the info as handled; the message is only logged.
        return true;
    }



    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        int currentPosition = mediaPlayer.getCurrentPosition();


        // Moves on only when some position was reached; a completion reported at position 0 leaves
        // the player untouched. reset clears the finished player before playNext replaces it.
        if (currentPosition > 0) {

            mediaPlayer.reset();

            playNext();
        }
    }



    @Override
    public void onLowMemory() {
        Log.e("onLowMemory", "Low Memory");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int i, int j) {
        Log.e("PLAY_BACK_ERROR", "Playback Error");
        broadcast("com.brivavel.highsound.error", -1);
        // The player is rebuilt after any error; returning false lets MediaPlayer go on to call
        // onCompletion.
        releasePlayer();
        createPlayer();

        if(getCurrentPosition() == -38) playNext();
        return false;
    }


    public void releasePlayer(){
        // Does nothing without a player; otherwise stops, resets and releases it, then nulls the
        // field so getCurrentPosition reports 0.
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();

            }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the latest start id for onUnbind; START_REDELIVER_INTENT makes the system restart
        // a killed service with its last intent.
        this.startId = startId;
        return START_REDELIVER_INTENT;
    }
}
