package com.ralvodor.notification;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralvodor.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import base.app.util.PreferenceUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of categories that show a dot, persisted as JSON after every change.
 */
public class NotificationKeeper {

    private static final String TAG = "NotificationKeeper";

    static NotificationKeeper instance;

    public static NotificationKeeper getInstance() {
        if (instance == null) {
            synchronized (NotificationKeeper.class) {
                if (instance == null) {
                    instance = new NotificationKeeper();
                }
            }
        }
        return instance;
    }

    /**
     * The field initializer below runs before this body. A parse exception leaves that empty set
     * in place, and a null result is replaced here.
     */
    private NotificationKeeper() {
        // The preference key spelling must stay as is, or stored dots are lost.
        String json = PreferenceUtils.getString("SHARED_NOTICATION_DOT", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                dotKeys = JsonUtils.fromJson(json, new TypeToken<HashSet<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dotKeys == null) {
            dotKeys = new HashSet<String>();
        }
    }

    private Set<String> dotKeys = new HashSet<String>();

    public boolean hasDot(String category) {
        return dotKeys.contains(category);
    }

    public void addDot(String category) {
        // Only logs off the main thread; the set is an unsynchronized HashSet.
        checkMainThread();
        // Writes to preferences only when the set actually changes.
        if (!dotKeys.contains(category)) {
            dotKeys.add(category);
            PreferenceUtils.putString("SHARED_NOTICATION_DOT", JsonUtils.toJson(dotKeys));
        }
    }

    /**
     * Returns whether the category had a dot before the call.
     */
    public boolean removeDot(String category) {
        checkMainThread();
        boolean exist = false;
        if (dotKeys.contains(category)) {
            exist = true;
            dotKeys.remove(category);
            PreferenceUtils.putString("SHARED_NOTICATION_DOT", JsonUtils.toJson(dotKeys));
        }
        return exist;
    }

    public int getDotCount() {
        return dotKeys.size();
    }

    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "You must call this method on the main thread");
        }
    }

}
