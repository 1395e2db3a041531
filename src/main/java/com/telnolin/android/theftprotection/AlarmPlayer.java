/*
 * Plays a looping alarm from a raw resource or an asset through MediaPlayer while holding a wake
 * lock, with all state static and shared. start or startWithSound sets running, acquires the wake
 * lock and posts a five-minute TimeoutTask and a VolumeRaiser to the main-thread handler; stop
 * undoes these steps. VolumeRaiser saves the music volume once and forces it to maximum every
 * second until running turns false, then restores it. stop, start and startWithSound first call
 * initWakeLock, which builds the wake lock once from the first context given.
 */
package com.telnolin.android.theftprotection;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.telnolin.android.internal.utils.Log;

final class AlarmPlayer {

    /**
     * Bound to the main looper, so the timeout and volume runnables run on the main thread
     * whichever thread starts the alarm.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Object lock = new Object();

    private static PowerManager.WakeLock wakeLock;
    private static MediaPlayer mediaPlayer;
    private static Ringtone ringtone;
    /**
     * Volatile because VolumeRaiser reads it on the main thread through isRunning, outside the
     * synchronized methods.
     */
    private static volatile boolean running;
    /**
     * The timeout of the running alarm, which stop removes.
     */
    private static TimeoutTask timeoutTask;
    /**
     * Music stream volume from before the alarm raised it; -1 means nothing is saved, so
     * restoreVolume does nothing and maximizeVolume may save.
     */
    private static int savedVolume = -1;
    /**
     * Never reset, so the wake lock stays bound to the PowerManager of the first context passed
     * in.
     */
    private static boolean contextReady = false;

    private final static class VolumeRaiser implements Runnable {
        private final Context context;

        private VolumeRaiser(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Reschedules itself every 1000 ms while the alarm runs, so a volume lowered by the
            // user is pushed back up within a second; once running is false it restores the saved
            // volume and stops rescheduling.
            if (AlarmPlayer.isRunning()) {
                maximizeVolume(this.context);
                handler.postDelayed(this, 1000);
            } else {
                restoreVolume(this.context);
                handler.removeCallbacks(this);
            }
        }
    }

    private final static class TimeoutTask implements Runnable {
        private final Context context;

        private TimeoutTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Runs 1000 * 60 * 5 = 300000 ms after a start unless stop has removed it first.
            stop(this.context);
            Log.i("Alarm has timed out");
        }
    }

    private AlarmPlayer() {
    }

    static synchronized void stop(Context context) {

        initWakeLock(context);

        // Only a running alarm is torn down, so a second stop, or a stop before any start, only
        // makes sure the wake lock exists.
        if (running) {
            try {
                // Cleared first, so the next VolumeRaiser pass restores the volume and stops
                // rescheduling even if a later step here throws.
                running = false;
                // The pending timeout belongs to this run, so it must not stop a later one.
                handler.removeCallbacks(timeoutTask);
                assert wakeLock.isHeld() : "wakeLockAlarm must be held";
                wakeLock.release();

                if (ringtone != null) {
                    ringtone.stop();
                    ringtone = null;
                } else {
                    assert mediaPlayer != null : "mediaPlayer cannot be null";
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }

                // VolumeRaiser may also restore; savedVolume goes back to -1 after the first
                // restore, so the second call does nothing.
                restoreVolume(context);
            } catch (Exception e) {
                Log.e("Stopping the alarm failed", e);
            }
        }

    }

    static synchronized void start(Context context, int alarmResourceId) {

        initWakeLock(context);

        // A start while an alarm runs is ignored, keeping the first sound and its timeout.
        if (!running) {
            // If building the player fails, the catch below clears running and releases this lock,
            // so a failed start holds nothing.
            wakeLock.acquire();
            running = true;
            Log.i("Starting alarm");
            try {
                mediaPlayer = MediaPlayer.create(context, alarmResourceId);

                synchronized (lock) {
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }

                // Kept in timeoutTask so stop can remove this exact runnable.
                handler.postDelayed(timeoutTask = new TimeoutTask(context), 1000 * 60 * 5);
                handler.post(new VolumeRaiser(context));
            } catch (Exception e) {
                Log.e("Starting the alarm failed", e);
                running = false;
                wakeLock.release();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
        }

    }

    static synchronized void startWithSound(Context context, String assetAlarmSound) {

        initWakeLock(context);

        assert assetAlarmSound != null : "assetAlarmSound cannot be null";

        if (!running) {
            wakeLock.acquire();
            running = true;
            Log.i("Starting alarm");
            try {
                AssetManager am = context.getAssets();
                // The asset is a slice of a larger file, so the player is given the start offset
                // and length rather than the whole descriptor.
                AssetFileDescriptor afd = am.openFd(assetAlarmSound);

                mediaPlayer = new MediaPlayer();

                long offset = afd.getStartOffset();
                long length = afd.getLength();

                mediaPlayer.setDataSource(afd.getFileDescriptor(), offset, length);
                // Closed once setDataSource has returned; the player does not need this descriptor
                // after that.
                afd.close();

                synchronized (lock) {
                    // Unlike MediaPlayer.create in start, a player built with new must be prepared
                    // before start.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }

                handler.postDelayed(timeoutTask = new TimeoutTask(context), 1000 * 60 * 5);
                handler.post(new VolumeRaiser(context));
            } catch (Exception e) {
                Log.e("Starting the alarm failed", e);
                running = false;
                wakeLock.release();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
        }

    }

    static boolean isRunning() {
        return AlarmPlayer.running;
    }

    private static void restoreVolume(Context context) {
        // -1 means no volume has been saved
        if (savedVolume == -1) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        AudioManager audioManager = (AudioManager) applicationContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 means no volume UI is shown; for a saved 7 the stream goes back to 7 and the
        // saved value is cleared.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        savedVolume = -1;
    }

    private static void maximizeVolume(Context context) {
        Context applicationContext = context.getApplicationContext();
        AudioManager audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only the first pass saves, since later passes would read the maximized level; with 7 of
        // a maximum 15, the first pass saves 7 and sets 15, later passes keep 7.
        if (savedVolume == -1) savedVolume = currentVolume;
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
    }

    private static void initWakeLock(Context context) {
        if (contextReady == false) {
            assert context != null : "context cannot be null";
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the CPU running and the screen lit while the alarm plays.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "com.telnolin.android.theftprotection.Alarm");
            Log.i("Alarm context set");
            contextReady = true;
        }
    }

}
