/*
 * Writes each title and content pair as one warning-level line under a fixed tag.
 */
package com.ralvodor.monitor;

import android.util.Log;

/**
 * 追踪日志
 */
public class TraceLog {

    private static final String TAG = "TraceLog";

    public static void write(String title, String content) {
        Log.w(TAG, title + ": " + content);
    }
}
