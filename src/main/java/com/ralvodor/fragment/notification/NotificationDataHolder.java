/*
 * Process-wide map from category to release url, with one optional listener that is told of every
 * put.
 */
package com.ralvodor.fragment.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the release (send notification) url of each category, as the list replies give it.
 */
public class NotificationDataHolder {

    public interface OnReleaseUrlListener {
        void onReleaseUrl(String category, String url);
    }

    private static final NotificationDataHolder instance = new NotificationDataHolder();

    /**
     * A later put for the same category replaces the earlier url, and an absent category reads as
     * null.
     */
    private final Map<String, String> releaseUrls = new HashMap<>();
    /**
     * Only one listener at a time: setting a new one replaces the old, and null removes it.
     */
    private OnReleaseUrlListener listener;

    public static NotificationDataHolder getInstance() {
        return instance;
    }

    public void putReleaseUrl(String category, String url) {
        releaseUrls.put(category, url);
        if (listener != null) {
            listener.onReleaseUrl(category, url);
        }
    }

    public String getReleaseUrl(String category) {
        return releaseUrls.get(category);
    }

    public void setOnReleaseUrlListener(OnReleaseUrlListener listener) {
        this.listener = listener;
    }
}
