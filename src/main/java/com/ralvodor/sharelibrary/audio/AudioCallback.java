/*
 * As AudioService drives it: onLoading, then onCreateNotification the first time or
 * onRefreshNotification after, onProgress each second, then onCompletion followed by
 * onPlayFinished, or onServiceStopped once.
 */
package com.ralvodor.sharelibrary.audio;

/**
 * What AudioService reports: its playback (loading, progress, completion, stop) and the
 * notification buttons pressed (play, pause, previous, next, close).
 */
public interface AudioCallback {

    void onCompletion(int duration);

    void onServiceStopped();

    void onLoading();

    void onProgress(int currentProgress, int totalTime);

    void onPause();

    void onPlay();

    void onPrevious();

    void onNext();

    void onClose();

    void onCreateNotification();

    void onRefreshNotification();

    void onPlayFinished();
}
