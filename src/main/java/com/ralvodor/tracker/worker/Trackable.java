package com.ralvodor.tracker.worker;

/**
 * A fragment that carries its own PageTracker.
 */
public interface Trackable {

    void setTracker(PageTracker tracker);

    PageTracker getTracker();

    String getTrackName();
}
