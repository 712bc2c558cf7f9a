package com.ralvodor.tracker.worker;

/**
 * A fragment that names its own page for FragmentLifecycleTracker.
 */
public interface PushMessageHandler {

    String getPageName();
}
