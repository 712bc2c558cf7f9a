package com.ralvodor.helper;

/**
 * App-wide state of the running process.
 */
public class AppState {

    /** Set when the class list must be refreshed on the next class list event. */
    public static boolean pendingRefresh = true;
}
