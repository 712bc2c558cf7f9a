/*
 * Counts consecutive low reports and flips a single unstable flag, so each change of state is
 * reported only once. The start time is taken at the first low report of a run and reused in the
 * stable report.
 */
package com.ralvodor.livestream.activity.business.utils.stream.monitor;

import com.ralvodor.livestream.activity.business.utils.StreamStats;

import java.util.Arrays;
import java.util.List;

/**
 * Judges the push reports: three reports in a row under half the target bitrate make the stream
 * unstable; the first report at or above it makes it stable again.
 */
public class StreamMonitor {
    private static final int UNSTABLE_REPORTS = 3;

    private final LiveStreamCallback callback;
    private final int targetKbps;
    private int lowReports = 0;
    private long lowSince;
    private boolean unstable = false;

    public StreamMonitor(LiveStreamCallback callback, int targetKbps) {
        this.callback = callback;
        this.targetKbps = targetKbps;
    }

    public void onStats(int kbps, int fps) {
        long now = System.currentTimeMillis();
        // Doubling the bitrate avoids integer division: with a target of 800, 399 kbps is low and
        // 400 is not.
        if (kbps * 2 < targetKbps) {
            // Post-increment means the run's first low report sees 0 and records its time; the
            // third report, with the count now at 3, triggers the callback.
            if (lowReports++ == 0) {
                lowSince = now;
            }
            if (lowReports >= UNSTABLE_REPORTS && !unstable) {
                unstable = true;
                callback.onStreamUnstable(stats(lowSince, kbps, now, fps));
            }
        } else {
            // Any good report ends the run, so two low reports followed by a good one start the
            // count from zero again.
            lowReports = 0;
            if (unstable) {
                unstable = false;
                callback.onStreamStable(stats(lowSince, kbps, now, fps));
            }
        }
    }

    private List<StreamStats> stats(long start, int kbps, long end, int fps) {
        return Arrays.asList(new StreamStats("start", start), new StreamStats("kbps", kbps),
                new StreamStats("end", end), new StreamStats("fps", fps));
    }
}
