/*
 * Tracks elapsed time as a stored total plus the span since the last start, and redraws its text
 * once a second while running. A negative startedAt marks it stopped, and start, stop, getTime and
 * setTime all rely on that.
 */
package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the elapsed streaming time as HH:MM:SS; the time is kept in milliseconds.
 */
public class LiveTimer extends TextView {
    private long time = 0;
    private long startedAt = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateText();
            // Reposts itself, so the loop keeps running until stop removes it.
            postDelayed(this, 1000L);
        }
    };

    public LiveTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateText();
    }

    public void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
            post(tick);
        }
    }

    public void stop() {
        time = getTime();
        startedAt = -1;
        removeCallbacks(tick);
        updateText();
    }

    public long getTime() {
        return startedAt < 0 ? time : time + SystemClock.elapsedRealtime() - startedAt;
    }

    public void setTime(long millis) {
        time = millis;
        if (startedAt >= 0) {
            // While running, the span restarts now, so the old span is not added to the new total.
            startedAt = SystemClock.elapsedRealtime();
        }
        updateText();
    }

    public String getTimeText() {
        long sec = getTime() / 1000;
        // 3725000 ms gives 01:02:05; hours keep growing past 99, as %02d only pads.
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    private void updateText() {
        setText(getTimeText());
    }
}
