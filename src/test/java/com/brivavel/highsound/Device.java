package com.brivavel.highsound;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audio.common.AudioConstants;
import app.player.service.SoundServiceManager;

import com.brivavel.highsound.services.SoundService;
import com.brivavel.highsound.views.activities.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import host.BoundService;
import host.MediaStoreProvider;
import host.Microphone;
import host.PlayerMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start and the tests do as the device: install the host stand-ins, put sounds on
 * storage with their media store rows, grant permissions and launch the app.
 */
public final class Device {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs the host stand-ins and forgets the previous run's service, image loader and
     * broadcast receivers, which live in statics that Robolectric keeps between tests.
     */
    public static void install() throws ReflectiveOperationException {
        MediaStoreProvider.install();
        Microphone.install();
        PlayerMedia.install(app());
        BoundService.install(app(), SoundService.class);
        SoundServiceManager.service = null;
        SoundServiceManager.connections.clear();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /**
     * Writes a silent 8 kHz 8-bit mono WAV of the given length and adds its media store row.
     */
    public static File putSound(String dir, String title, int seconds, long dateAdded)
            throws IOException {
        File file = new File(dir, title + ".wav");
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            int data = seconds * 8000;
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + data));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeInt(Integer.reverseBytes(0x00010001));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(0x00080001));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(data));
            out.write(new byte[data]);
        }
        MediaStoreProvider.addSound(app(), file, title, seconds * 1000L, dateAdded, dateAdded);
        return file;
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The usual device: two recordings in the app's folder, newest first, and one other sound.
     */
    public static File[] putSounds() throws IOException {
        return new File[]{
                putSound(AudioConstants.APP_DIR, "Morning idea", 42, 1700000200),
                putSound(AudioConstants.APP_DIR, "Band practice", 185, 1700000100),
                putSound(AudioConstants.MUSIC_DIR, "Birdsong", 73, 1700000000)};
    }

    /**
     * Runs the main looper, its clock going on with the real one while the app's other threads
     * work, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The usual start: the stand-ins, the usual sounds and the permissions, then MainActivity.
     */
    public static MainActivity start() throws Exception {
        install();
        putSounds();
        grantPermissions();
        return launch().get();
    }

    /**
     * Starts MainActivity as the launcher does and lets the main looper settle.
     */
    public static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), MainActivity.class);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
