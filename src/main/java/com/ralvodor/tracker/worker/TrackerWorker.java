package com.ralvodor.tracker.worker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvodor.tracker.manager.TrackManager;

/**
 * Reports a fragment's page while it is resumed and shown: resume/pause, and the main screen's
 * onShow/onHide when its tab is switched.
 */
public class TrackerWorker implements PageTracker {

    private boolean started;

    @Override
    public void onCreate(Fragment fragment, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Fragment fragment) {
    }

    @Override
    public void onResume(Fragment fragment) {
        if (!fragment.isHidden()) {
            start(fragment);
        }
    }

    @Override
    public void onPause(Fragment fragment) {
        end(fragment);
    }

    @Override
    public void onStop(Fragment fragment) {
    }

    @Override
    public void onDestroy(Fragment fragment) {
    }

    @Override
    public void onSaveInstanceState(Fragment fragment, Bundle outState) {
    }

    public void onShow(Fragment fragment) {
        if (fragment.isResumed()) {
            start(fragment);
        }
    }

    public void onHide(Fragment fragment) {
        end(fragment);
    }

    private void start(Fragment fragment) {
        if (!started) {
            started = true;
            TrackManager.getInstance().onPageStart(getName(fragment));
        }
    }

    private void end(Fragment fragment) {
        if (started) {
            started = false;
            TrackManager.getInstance().onPageEnd(getName(fragment));
        }
    }

    private String getName(Fragment fragment) {
        return fragment instanceof Trackable ? ((Trackable) fragment).getTrackName()
                : fragment.getClass().getSimpleName();
    }
}
