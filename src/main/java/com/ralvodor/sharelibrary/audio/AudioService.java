/*
 * Bound clients get the service through AudioBinder, set a callback and call play, pause, resume,
 * seekTo, stop or close. A state field gates every player call, so position and duration read 0
 * and pause or resume do nothing outside the states that allow them. A main-thread handler repeats
 * progress reports each second only while playing. shutdown is the one teardown path for close,
 * errors and destruction, and it reports the stop at most once per play call.
 */
package com.ralvodor.sharelibrary.audio;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralvodor.notification.MusicNotificationManager;
import com.ralvodor.util.LogUtils;

/**
 * Plays one audio url at a time through MediaPlayer and reports to its AudioCallback. The
 * playback notification's buttons arrive as broadcasts and are handed to the callback.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAY = "com.ralvodor.audio.play";
    public static final String ACTION_PAUSE = "com.ralvodor.audio.pause";
    public static final String ACTION_NEXT = "com.ralvodor.audio.next";
    public static final String ACTION_PREV = "com.ralvodor.audio.prev";
    public static final String ACTION_STOP = "com.ralvodor.audio.stop";

    /**
     * IDLE comes before the first play and after release, LOADING waits for prepare, PLAYING and
     * PAUSED allow position calls, and STOPPED follows completion, a failed load or stop.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final long PROGRESS_INTERVAL = 1000;

    private final IBinder binder = new AudioBinder();
    /**
     * Bound to the main looper, so progress reports reach the callback on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioCallback callback;
    private String url;
    private int state = STATE_IDLE;
    /**
     * Tells onPrepared whether to create the notification or refresh it; shutdown resets it.
     */
    private boolean notificationShown;
    /**
     * Guards onServiceStopped so close followed by onDestroy reports only once; play clears it.
     */
    private boolean stopReported;

    public class AudioBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    private final BroadcastReceiver buttonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Button presses are dropped when no callback is set; the service itself never acts on
            // them.
            if (callback == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                callback.onPlay();
            } else if (ACTION_PAUSE.equals(action)) {
                callback.onPause();
            } else if (ACTION_NEXT.equals(action)) {
                callback.onNext();
            } else if (ACTION_PREV.equals(action)) {
                callback.onPrevious();
            } else if (ACTION_STOP.equals(action)) {
                callback.onClose();
            }
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Any change away from PLAYING ends the loop at its next run, even if the removal was
            // missed.
            if (state == STATE_PLAYING) {
                if (callback != null) {
                    callback.onProgress(getCurrentPosition(), getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PREV);
        filter.addAction(ACTION_STOP);
        // Registered for the service's whole life and unregistered first thing in onDestroy.
        registerReceiver(buttonReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(buttonReceiver);
        shutdown();
        super.onDestroy();
    }

    public void setCallback(AudioCallback callback) {
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public void play(String url) {
        this.url = url;
        stopReported = false;
        // Ends the previous track's progress loop before the player is reused.
        handler.removeCallbacks(progressTask);
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        // reset returns a reused or new player to the idle state, so setDataSource is allowed.
        player.reset();
        try {
            player.setDataSource(url);
            state = STATE_LOADING;
            if (callback != null) {
                callback.onLoading();
            }
            // Prepares without blocking the caller; onPrepared or onError follows.
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.error(url, e);
            // If setDataSource fails, onLoading is never sent and the state is STOPPED.
            state = STATE_STOPPED;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        state = STATE_PLAYING;
        handler.post(progressTask);
        if (callback != null) {
            // The first prepared track creates the notification; later tracks only refresh it
            // until shutdown clears the flag.
            if (notificationShown) {
                callback.onRefreshNotification();
            } else {
                notificationShown = true;
                callback.onCreateNotification();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Read from the player before the state changes, since getDuration returns 0 once the
        // state is STOPPED.
        int duration = mp.getDuration();
        state = STATE_STOPPED;
        handler.removeCallbacks(progressTask);
        if (callback != null) {
            callback.onCompletion(duration);
        }
        if (callback != null) {
            callback.onPlayFinished();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.error("audio error " + what + "/" + extra + " " + url);
        state = STATE_STOPPED;
        // A broken stream ends as a close does: the callback hears of the stop and the
        // notification goes.
        close();
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion; close has already released the player and set the state to IDLE.
        return true;
    }

    public void pause() {
        // Ignored unless playing, e.g. while still loading.
        if (state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
            handler.removeCallbacks(progressTask);
            refreshNotification();
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            player.start();
            state = STATE_PLAYING;
            handler.post(progressTask);
            refreshNotification();
        }
    }

    public void stop() {
        // Unlike close, stop neither reports to the callback nor touches the notification, and it
        // keeps the player for the next play.
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.reset();
        }
        state = STATE_STOPPED;
    }

    public void seekTo(float secs, boolean updateUI) {
        if (state == STATE_PLAYING || state == STATE_PAUSED) {
            // Seconds to milliseconds: 2.5 becomes 2500.
            player.seekTo((int) (secs * 1000));
            if (updateUI && callback != null) {
                callback.onProgress(getCurrentPosition(), getDuration());
            }
        }
    }

    /**
     * Stops playback, reports the stop, removes the notification and stops the service.
     */
    public void close() {
        shutdown();
        stopSelf();
    }

    private void shutdown() {
        handler.removeCallbacks(progressTask);
        // The callback runs before release, so getUrl still returns the track during it.
        if (!stopReported) {
            stopReported = true;
            if (callback != null) {
                callback.onServiceStopped();
            }
        }
        release();
        // Drops foreground status along with its notification, and also cancels the playback
        // notification by its id.
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(MusicNotificationManager.NOTIFICATION_ID);
        notificationShown = false;
    }

    /**
     * Frees the MediaPlayer; a later play creates a new one.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Resets to IDLE, so a released service reads as idle rather than stopped.
        state = STATE_IDLE;
        url = null;
    }

    public int getCurrentPosition() {
        // Asks the player only in states where it holds a prepared track; otherwise 0.
        return state == STATE_PLAYING || state == STATE_PAUSED ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return state == STATE_PLAYING || state == STATE_PAUSED ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isStopped() {
        return state == STATE_STOPPED;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    private void refreshNotification() {
        // No refresh before the notification exists or after shutdown has removed it.
        if (callback != null && notificationShown) {
            callback.onRefreshNotification();
        }
    }
}
