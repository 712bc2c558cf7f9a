/*
 * The first tap is always accepted, and dropped taps do not restart the interval.
 */
package com.ralvodor.livestream.activity.business.utils;

import android.os.SystemClock;

/**
 * Drops taps that come within an interval of the last accepted one.
 */
public class ClickThrottle {
    private long lastClickTime = -1;

    public boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // With an interval of 500 ms, taps at 0, 300 and 600 ms return false, true, false.
        if (lastClickTime >= 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
