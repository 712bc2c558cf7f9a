/*
 * Drives the playback notification of an AudioService in two passes. The first pass posts the
 * notification right away with no cover, using the play/pause state read from the service at that
 * moment. The second pass, loadCover, fetches the thumbnail without blocking and posts the
 * notification again with the bitmap once it arrives.
 */
package com.ralvodor.sharelibrary.audio;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.imageloader.ImageLoader;
import com.ralvodor.notification.MusicNotificationManager;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;

/**
 * Shows the playing story in the playback notification (the service runs in the foreground while
 * it is shown) and frees the service's player.
 */
public class AudioServiceHelper {

    public static void showNotification(AudioService service, MusicStoryBean.MusicStory story) {
        Notification notification = MusicNotificationManager.getInstance()
                .buildNotification(service, story.storyId, story.title, null, service.isPlaying());
        // The service is put in the foreground before the cover loads, so it does not wait for the
        // image.
        service.startForeground(MusicNotificationManager.NOTIFICATION_ID, notification);
        loadCover(service, story);
    }

    public static void updateNotification(AudioService service, MusicStoryBean.MusicStory story) {
        // Unlike showNotification this never calls startForeground, so it only refreshes the
        // notification of a service that is already in the foreground.
        MusicNotificationManager.getInstance().show(service, story.storyId, story.title, null, service.isPlaying());
        loadCover(service, story);
    }

    public static void release(AudioService service) {
        service.release();
    }

    /**
     * Shows the notification again with the story's cover once it has loaded, unless another
     * story's notification is showing by then.
     */
    private static void loadCover(final AudioService service, final MusicStoryBean.MusicStory story) {
        // With no thumbnail, the text-only notification already posted stays as it is.
        if (TextUtils.isEmpty(story.thumbnail)) {
            return;
        }
        ImageLoader.load(service, story.thumbnail, 0, 0, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                MusicNotificationManager manager = MusicNotificationManager.getInstance();
                // A late cover is dropped if the manager now reports another story id, or if
                // playback has stopped (neither playing nor paused), so a stale notification is
                // not brought back.
                if (manager.getStoryId() == story.storyId && (service.isPlaying() || service.isPaused())) {
                    manager.show(service, story.storyId, story.title, resource, service.isPlaying());
                }
            }

            // A failed load leaves the notification without a cover, and nothing retries it.
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }
        });
    }
}
