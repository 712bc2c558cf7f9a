/*
 * Writes a caught throwable with its stack trace to the error log, prefixed by the package name
 * and the numeric tag.
 */
package com.ralvodor.monitor;

import android.content.Context;
import android.util.Log;

/**
 * 异常上报：按标签记录捕获的异常
 */
public class ExceptionReporter {

    private static final String TAG = "ExceptionReporter";

    public static void report(Context context, int tag, Throwable e) {
        Log.e(TAG, context.getPackageName() + " tag=" + tag, e);
    }
}
