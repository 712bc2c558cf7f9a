/*
 * Tracks whether any activity of the application is started. attach registers lifecycle callbacks
 * once per Application instance, and they count start events up and stop events down. isBackground
 * reads that shared count, so it is only meaningful once attach has run before the first activity
 * starts.
 */
package base.app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 记录应用是否在前台：attach 后按已启动的 Activity 计数，为 0 时应用在后台。
 */
public class PushMessageHandler {

    private static Application attached;
    private static int startedCount;

    public static void attach(Context context) {
        Application app = (Application) context.getApplicationContext();
        // A repeated attach with the same application returns here, so callbacks are registered
        // once and starts are not counted twice.
        if (attached == app) {
            return;
        }
        attached = app;
        // Reset because activities started before this call were never counted.
        startedCount = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0 so a stop whose start was not counted cannot drive the count
                // negative; e.g. attaching while one activity is started, then stopping it, leaves
                // 0, not -1.
                startedCount = Math.max(0, startedCount - 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The context argument is not used; the answer rests only on the shared count.
     */
    public static boolean isBackground(Context context) {
        return startedCount == 0;
    }
}
