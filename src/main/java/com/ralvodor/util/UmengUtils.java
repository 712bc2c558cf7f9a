/*
 * Forwards screen and event analytics to MobclickAgent; a screen calls onResume and onPause in
 * pairs with the same page name, so each page start is matched by a page end.
 */
package com.ralvodor.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Analytics calls of the screens; page is the page name, or null for the activity itself.
 */
public class UmengUtils {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onCustomEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * The page start is reported before the activity resume, and the page end before the pause
     * below, so a named page is timed inside its activity's session.
     */
    public static void onResume(Context context, String page) {
        if (page != null) {
            MobclickAgent.onPageStart(page);
        }
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context, String page) {
        if (page != null) {
            MobclickAgent.onPageEnd(page);
        }
        MobclickAgent.onPause(context);
    }
}
