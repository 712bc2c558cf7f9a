package com.ralvodor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the group publish in progress (the chosen publish type and its step) on the device,
 * one step per publish type.
 */
public class GroupPublishRecorder {
    private static final String PREFS = "group_publish_recorder";
    private static GroupPublishRecorder instance;

    public int selectedType = -1;
    public int step;

    public static synchronized GroupPublishRecorder getInstance() {
        if (instance == null) {
            instance = new GroupPublishRecorder();
        }
        return instance;
    }

    public void save(Context context) {
        prefs(context).edit().putInt("selectedType", selectedType)
                .putInt("step" + selectedType, step).apply();
    }

    public void load(Context context) {
        step = prefs(context).getInt("step" + selectedType, 0);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
