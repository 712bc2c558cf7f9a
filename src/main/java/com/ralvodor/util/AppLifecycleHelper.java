package com.ralvodor.util;

import android.app.Activity;

import com.ralvodor.event.CloseActivityEvent;
import com.ralvodor.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 记住最近恢复的 Activity；退出应用时关闭它并通知其余页面关闭。
 */
public class AppLifecycleHelper {

    private static WeakReference<Activity> resumed;

    public static void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void exitApp() {
        EventBus.post(new CloseActivityEvent());
        Activity activity = resumed == null ? null : resumed.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        resumed = null;
    }
}
