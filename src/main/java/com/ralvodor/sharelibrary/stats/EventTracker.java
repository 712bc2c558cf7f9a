/*
 * Wraps MobclickAgent: each method turns a string resource id into its text and reports that text
 * as the event id, optionally with a params map; track is another name for onEvent.
 */
package com.ralvodor.sharelibrary.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Reports analytics events; the event id is the string resource's value.
 */
public class EventTracker {

    public static void onEvent(Context context, int eventRes) {
        trackName(context, context.getString(eventRes));
    }

    public static void onEvent(Context context, int eventRes, Map<String, String> params) {
        MobclickAgent.onEvent(context, context.getString(eventRes), params);
    }

    public static void track(Context context, int eventRes) {
        onEvent(context, eventRes);
    }

    public static void track(Context context, int eventRes, Map<String, String> params) {
        onEvent(context, eventRes, params);
    }

    /**
     * Takes a literal id, for events that have no string resource.
     */
    public static void trackName(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
