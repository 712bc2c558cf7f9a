/*
 * Small helpers for the tracker: debug logging, an activity's page name and the clock.
 */
package com.ralvodor.tracker.util;

import android.app.Activity;
import android.text.TextUtils;

import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.util.LogUtils;

public class TrackLog {

    public static void log(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }

    /**
     * TrackPageName is not inherited, so a subclass of an annotated activity reports its own
     * simple name unless it carries the annotation itself.
     */
    public static String getPageName(Activity activity) {
        TrackPageName name = activity.getClass().getAnnotation(TrackPageName.class);
        if (name != null && !TextUtils.isEmpty(name.value())) {
            return name.value();
        }
        return activity.getClass().getSimpleName();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Ids are the current time in milliseconds, so two ids made in the same millisecond are equal.
     */
    public static long generateId() {
        return currentTime();
    }
}
