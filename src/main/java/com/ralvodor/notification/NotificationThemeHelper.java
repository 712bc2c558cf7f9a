/*
 * Reads the night-mode bits of the current resource configuration.
 */
package com.ralvodor.notification;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 判断系统通知栏是否为深色主题
 */
public class NotificationThemeHelper {

    public static boolean isDarkTheme(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only an explicit night setting counts; undefined or day both give false.
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
