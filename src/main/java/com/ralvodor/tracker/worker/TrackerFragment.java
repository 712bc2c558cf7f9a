package com.ralvodor.tracker.worker;

/**
 * A tab fragment whose worker is told when the main screen shows or hides it.
 */
public interface TrackerFragment {

    TrackerWorker getTrackerWorker();
}
