package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen from any context; outside an activity it gets a task of its own.
 */
public class PushMessageHandler {

    public static void openActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
