/*
 * Builds a notification with a custom layout holding an icon, an optional image, a title and a
 * text. The icon comes from the current skin when the skin enables its app icon and gives a
 * positive resource id for the league; otherwise the app's own icon is used, both as the small
 * icon and as the bitmap inside the layout. On a dark notification theme the title and text turn
 * white. The vibration pattern is passed straight through, and the tap intent only when one is
 * given.
 */
package com.ralvodor.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;

/**
 * 构建RemoteView通知
 */
public class RemoteNotificationFactory {

    public static Notification build(Context context, boolean isLeague, CharSequence titleText, CharSequence contentText, Bitmap imageBitmap, long[] vibrateArray, PendingIntent contentIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        int appIcon = context.getApplicationInfo().icon;
        SkinStyleBean.StyleBean skin = com.ralvodor.skinchange.SkinManager.getStyleBean();
        Integer icon = null;
        // openAppIcon must be exactly 1 for the skin icon to apply.
        if (skin != null && skin.openAppIcon == 1) {
            icon = com.ralvodor.skinchange.SkinIcons.getAppIcon(isLeague, skin.leagueId);
        }
        // A missing or non-positive id falls back to the app icon below.
        if (icon == null || icon <= 0) {
            icon = null;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_remote_notification);
        if (NotificationThemeHelper.isDarkTheme(context)) {
            int white = context.getResources().getColor(R.color.white);
            remoteViews.setTextColor(R.id.tv_title, white);
            remoteViews.setTextColor(R.id.tv_content, white);
        }

        // decodeResource returns null for resources it cannot decode as a bitmap, such as XML
        // drawables, and then the layout's own icon stays.
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), icon == null ? appIcon : icon);
        if (iconBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_icon, iconBitmap);
        }
        if (imageBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_image, imageBitmap);
        }
        if (titleText != null) {
            remoteViews.setTextViewText(R.id.tv_title, titleText);
        }
        if (contentText != null) {
            remoteViews.setTextViewText(R.id.tv_content, contentText);
        }

        long when = System.currentTimeMillis();
        // The content text doubles as the ticker.
        builder.setSmallIcon(icon == null ? appIcon : icon)
                .setTicker(contentText)
                .setWhen(when)
                .setContent(remoteViews)
                .setVibrate(vibrateArray);

        if (contentIntent != null) builder.setContentIntent(contentIntent);
        return builder.build();
    }
}
