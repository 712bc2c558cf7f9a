package com.ralvodor.tracker.worker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Follows a fragment's lifecycle for page tracking.
 */
public interface PageTracker {

    void onCreate(Fragment fragment, Bundle savedInstanceState);

    void onStart(Fragment fragment);

    void onResume(Fragment fragment);

    void onPause(Fragment fragment);

    void onStop(Fragment fragment);

    void onDestroy(Fragment fragment);

    void onSaveInstanceState(Fragment fragment, Bundle outState);
}
