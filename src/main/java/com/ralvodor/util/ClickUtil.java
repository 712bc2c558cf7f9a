package com.ralvodor.util;

import android.app.Activity;

public class ClickUtil {

    private static final long INTERVAL = 500L;
    private static long lastClickTime;

    /** True when called again within the interval since the last accepted click. */
    public static boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(INTERVAL);
    }

    public static boolean isValidIndex(Object[] array, int index) {
        return array != null && index >= 0 && index < array.length;
    }

    /** The activity stays open when it is of the event's target class. */
    public static boolean isExcluded(Activity activity, Class<?> target) {
        return target != null && target.isInstance(activity);
    }

    public static boolean check(boolean pending) {
        return pending;
    }
}
