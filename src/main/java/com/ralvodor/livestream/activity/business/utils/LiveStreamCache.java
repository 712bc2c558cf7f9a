/*
 * Stores each user's session bean as JSON under "live_stream_cache_" plus the user id. It also
 * remembers the user id of the last load or save, so clearCache can remove that entry without
 * being told whose it is.
 */
package com.ralvodor.livestream.activity.business.utils;

import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.util.JsonUtils;

import base.app.util.PreferenceUtils;

/**
 * The live session of each user, kept as JSON in the preferences so that the main screen can
 * resume it after the app was killed.
 */
public class LiveStreamCache {
    private static final String KEY_PREFIX = "live_stream_cache_";
    private String userId;

    public LiveStreamCreateBean get(String userId) {
        return JsonUtils.fromJson(PreferenceUtils.getString(KEY_PREFIX + userId, ""), LiveStreamCreateBean.class);
    }

    public void remove(String userId) {
        // apply writes in the background, so reads see the removal at once while it reaches disk
        // later.
        PreferenceUtils.getPreferences().edit().remove(KEY_PREFIX + userId).apply();
    }

    public LiveStreamCreateBean loadCache(String userId) {
        this.userId = userId;
        return get(userId);
    }

    public void saveCache(String userId, LiveStreamCreateBean bean) {
        this.userId = userId;
        PreferenceUtils.putString(KEY_PREFIX + userId, JsonUtils.toJson(bean));
    }

    /**
     * Removes the entry of the user last loaded or saved.
     */
    public void clearCache() {
        if (userId != null) {
            remove(userId);
        }
    }
}
