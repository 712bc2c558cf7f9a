/*
 * Registered as an activity lifecycle callback, it attaches itself to the support fragment manager
 * of every FragmentActivity as it is created. It forwards seven fragment events, without the
 * manager, to the one FragmentLifecycleCallback it was given. Activity events other than creation
 * are ignored.
 */
package com.ralvodor.tracker.worker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Connects a FragmentLifecycleCallback to the fragment manager of each FragmentActivity created.
 */
public class FragmentCallbackRegistrar extends FragmentManager.FragmentLifecycleCallbacks
        implements Application.ActivityLifecycleCallbacks {

    private final FragmentLifecycleCallback callback;

    public FragmentCallbackRegistrar(FragmentLifecycleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Plain Activity instances have no support fragment manager and are skipped. The true
        // argument registers recursively, so child fragments are reported as well.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(this, true);
        }
    }

    /**
     * The remaining activity callbacks are required by the interface and left empty.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        // Only the fragment is forwarded, along with the saved state where there is one; the
        // manager and context are dropped.
        callback.onFragmentAttached(f);
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        callback.onFragmentCreated(f, savedInstanceState);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
            Bundle savedInstanceState) {
        // The created view is not passed on, only the saved state.
        callback.onFragmentViewCreated(f, savedInstanceState);
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        callback.onFragmentResumed(f);
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        callback.onFragmentPaused(f);
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        callback.onFragmentStopped(f);
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        // onFragmentStarted, onFragmentDetached and the other events not overridden here keep the
        // base class's empty bodies, so the callback never receives them.
        callback.onFragmentDestroyed(f);
    }
}
