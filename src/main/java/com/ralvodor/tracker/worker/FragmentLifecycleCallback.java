package com.ralvodor.tracker.worker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface FragmentLifecycleCallback {

    void onFragmentCreated(Fragment fragment, Bundle bundle);

    void onFragmentAttached(Fragment fragment);

    void onFragmentResumed(Fragment fragment);

    void onFragmentPaused(Fragment fragment);

    void onFragmentStopped(Fragment fragment);

    void onFragmentViewCreated(Fragment fragment, Bundle bundle);

    void onFragmentDestroyed(Fragment fragment);
}
