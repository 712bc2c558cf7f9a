/*
 * Builds and posts the ongoing notification for story audio playback, and remembers the story id,
 * title and play state it last built. buildNotification recreates the broadcast intents, picks a
 * layout and icons by notification theme, wires the previous, next, close and play/pause buttons
 * to broadcasts, and points a tap on the body at the story detail page. show builds and then posts
 * under NOTIFICATION_ID, while buildNotification alone returns the notification without posting
 * it. A single shared instance comes from getInstance.
 */
package com.ralvodor.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralvodor.router.Route;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.UrlIntentUtils;

public class MusicNotificationManager {
    /**
     * Created on the first getInstance call.
     */
    private static MusicNotificationManager instance = null;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    private Context context;
    private RemoteViews remoteViews;

    private String title;

    private long storyId;

    public long getStoryId() {
        return storyId;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public String getTitle() {
        return title;
    }

    public int getPlayState() {
        return playState;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * One of STATE_IDLE, STATE_PLAYING or STATE_PAUSED; buildNotification sets only playing or
     * paused.
     */
    private int playState;
    public static final int NOTIFICATION_ID = 10001; // 通知栏的标识

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    /**
     * Shared by all the button broadcasts; their different actions make each PendingIntent
     * distinct even with the same request code.
     */
    private final int requestCode = 30000;

    private Intent playIntent = null;
    private Intent nextIntent = null;
    private Intent prevIntent = null;
    private Intent stopIntent = null;
    private Intent pauseIntent = null;
    private PendingIntent contentIntent = null;

    public static MusicNotificationManager getInstance() {
        if (instance == null) {
            instance = new MusicNotificationManager();
        }
        return instance;
    }

    /**
     * Each action is sent as a broadcast by one notification button; no receiver is registered
     * here.
     */
    private void initIntents() {
        playIntent = new Intent();
        playIntent.setAction("com.ralvodor.audio.play");
        nextIntent = new Intent();
        nextIntent.setAction("com.ralvodor.audio.next");
        stopIntent = new Intent();
        stopIntent.setAction("com.ralvodor.audio.stop");
        prevIntent = new Intent();
        prevIntent.setAction("com.ralvodor.audio.prev");

        //pause
        pauseIntent = new Intent();
        pauseIntent.setAction("com.ralvodor.audio.pause");

    }

    @SuppressLint("NewApi")
    public Notification buildNotification(Context context, long storyId, String title, Bitmap cover, boolean isPlaying) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        //recreate the broadcast intents
        initIntents();

        boolean isDarkTheme = NotificationThemeHelper.isDarkTheme(this.context);
        // A dark theme picks the layout and icons without the _black suffix, otherwise the _black
        // variants.
        remoteViews = new RemoteViews(this.context.getPackageName(), isDarkTheme ? R.layout.bm_layout_music_notification : R.layout.bm_layout_music_notification_black);

        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this.context, requestCode, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_next, nextPendingIntent);

        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this.context, requestCode, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous, prevPendingIntent);

        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this.context, requestCode, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, stopPendingIntent);

        // While playing the button sends pause, while paused it sends play. The same
        // PendingIntent covers both the icon and its surrounding area.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(this.context, requestCode, isPlaying ? pauseIntent : playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_state, playPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.rel_state, playPendingIntent);

        // The icon shows what the button will send: pause while playing, play while paused.
        if (isPlaying) {
            remoteViews.setImageViewResource(R.id.iv_state, isDarkTheme?R.drawable.bm_icon_music_state_pause : R.drawable.bm_icon_music_state_pause_black);
        } else {
            remoteViews.setImageViewResource(R.id.iv_state, isDarkTheme?R.drawable.bm_icon_music_state_play : R.drawable.bm_icon_music_state_play_black);
        }

        // Text and state fields are set together so the getters match the last built notification.
        remoteViews.setTextViewText(R.id.tv_title, title);
        this.title = title;
        this.storyId = storyId;
        this.playState = isPlaying ? STATE_PLAYING : STATE_PAUSED;

        // Without a cover the layout's own image stays.
        if (cover != null) {
            remoteViews.setImageViewBitmap(R.id.iv_cover, cover);
        }

        // A tap on the notification body opens the story detail page for this id.
        Intent openIntent = UrlIntentUtils.getIntent(context, new Route.Builder().page("storydetail").param("id", String.valueOf(storyId)).build().toUri(), false,"");
        contentIntent = PendingIntent.getActivity(this.context, NOTIFICATION_ID, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away and a tap leaves it in
        // place.
        notification = new NotificationCompat.Builder(this.context).setSmallIcon(this.context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContent(remoteViews).build();

        // Assigning rather than OR-ing leaves FLAG_ONGOING_EVENT as the only flag set.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    public void show(Context context, long storyId, String title, Bitmap cover,boolean isPlaying) {
        Notification notification = buildNotification(context,storyId,title,cover,isPlaying);
        // notificationManager was set by the build call just above; the fixed id makes each show
        // replace the previous notification.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
