package com.ralvodor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ralvodor.notification.RemoteNotificationFactory;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.skinchange.SkinManager;

import easemob.ext.helper.EasemobConnectionHelper;

/**
 * 显示通知栏消息，声音与振动按提醒开关
 */
public class NotificationUtils {

    private static final long[] VIBRATE = {0, 200, 100, 200};

    private final Context context;

    private NotificationUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationUtils getInstance(Context context) {
        return new NotificationUtils(context);
    }

    public void showNotification(int id, String title, String content, Intent intent) {
        showImageNotification(id, title, content, null, intent);
    }

    public void showImageNotification(int id, String title, String content, Bitmap image, Intent intent) {
        EasemobConnectionHelper helper = EasemobConnectionHelper.getInstance(context);
        SkinStyleBean.StyleBean skin = SkinManager.getStyleBean();
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = RemoteNotificationFactory.build(context, skin != null && skin.leagueId > 0, title, content,
                image, helper.isVibrateNotify() ? VIBRATE : null, contentIntent);
        if (helper.isSoundNotify()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
