// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): records the page and
// event calls in memory instead of sending them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> records = new ArrayList<>();

    /** The calls so far, e.g. "event:event_explore", "event:event_x {id=1}", "pageStart:Home". */
    public static synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }

    private static synchronized void record(String entry) {
        records.add(entry);
    }

    public static void onEvent(Context context, String eventId) {
        record("event:" + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        record("event:" + eventId + " " + params);
    }

    public static void onPageStart(String page) {
        record("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd:" + page);
    }

    /**
     * The Umeng SDK starts session timing here, but this stub only records the context's simple
     * class name.
     */
    public static void onResume(Context context) {
        record("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause:" + context.getClass().getSimpleName());
    }
}
