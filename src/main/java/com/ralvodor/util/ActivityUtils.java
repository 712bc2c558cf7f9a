package com.ralvodor.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    /** Starts the screen unless the activity is already finishing. */
    public static void startActivity(Activity activity, Intent intent) {
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        }
    }
}
