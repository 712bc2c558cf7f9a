/*
 * Runs once per process at start-up. It stores the instance for getInstance, then initialises
 * preferences, the event bus, the HTTP client and the tracker. Finally it registers the session
 * and fragment lifecycle callbacks and a receiver for ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package com.ralvodor.teacher;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpClient;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.worker.FragmentCallbackRegistrar;
import com.ralvodor.tracker.worker.FragmentLifecycleTracker;
import com.ralvodor.tracker.worker.HomeBroadCastReceiver;
import com.ralvodor.tracker.worker.SessionLifecycleCallback;

import base.app.util.PreferenceUtils;

/**
 * The app's start: sets up the preference store and the HTTP client, then the parts that nothing
 * else registers.
 */
public class TeacherApplication extends Application {

    private static TeacherApplication instance;

    public static TeacherApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other step so that getInstance returns this object to code run from the
        // steps below.
        instance = this;
        // PreferenceUtils is set up first because SkinManager, SkinHelper and the Hongying
        // presenter read it through static calls.
        PreferenceUtils.init(this);
        EventBus.init();
        HttpClient.init(this);
        TrackManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(new SessionLifecycleCallback());
        registerActivityLifecycleCallbacks(new FragmentCallbackRegistrar(new FragmentLifecycleTracker()));
        registerReceiver(new HomeBroadCastReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
