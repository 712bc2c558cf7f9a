package com.ralvodor.util;

import android.content.Context;

import com.ralvodor.sharelibrary.stats.EventTracker;
import com.ralvodor.teacher.R;

/**
 * Records which entrance of the "mine" tab was used; the index picks the event id from the
 * array entrance_mine_events (0 avatar, 1 edit, 2 free call, 3 ranking).
 */
public class EntranceTracker {

    private static EntranceTracker instance;

    public static synchronized EntranceTracker getInstance() {
        if (instance == null) {
            instance = new EntranceTracker();
        }
        return instance;
    }

    public void track(Context context, int entrance) {
        String[] events = context.getResources().getStringArray(R.array.entrance_mine_events);
        if (entrance >= 0 && entrance < events.length) {
            EventTracker.trackName(context, events[entrance]);
        }
    }
}
