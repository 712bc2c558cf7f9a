/*
 * Keeps two counts in one process-wide instance and broadcasts their sum as the launcher badge.
 * Each setter stores its own count and resends the total, so either count can change without
 * knowing the other.
 */
package com.ralvodor.sharelibrary.badge;

import android.content.Context;
import android.content.Intent;

/**
 * 应用图标角标：未读消息数加未确认通知数，通过启动器的角标广播设置。
 */
public class NotificationBadge {

    public static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private static final NotificationBadge instance = new NotificationBadge();

    private int appCount;
    private int notificationCount;

    public static NotificationBadge getInstance() {
        return instance;
    }

    public void setAppBadgeCount(Context context, int count) {
        // Negative counts are clamped, so -3 is stored as 0 and the sum never drops below zero.
        appCount = Math.max(count, 0);
        apply(context);
    }

    public void setNotificationCount(Context context, int count) {
        notificationCount = Math.max(count, 0);
        apply(context);
    }

    private void apply(Context context) {
        Intent intent = new Intent(ACTION_BADGE);
        intent.putExtra("badge_count", appCount + notificationCount);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The launcher class name is added only when the package has a launch intent with a
        // component, and the broadcast is sent either way.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }
}
