/*
 * StreamMonitor calls onStreamUnstable once per low episode and onStreamStable once when that
 * episode ends; both lists carry the same start time.
 */
package com.ralvodor.livestream.activity.business.utils.stream.monitor;

import com.ralvodor.livestream.activity.business.utils.StreamStats;

import java.util.List;

/**
 * Told by StreamMonitor when the pushed stream turns unstable and when it recovers. The list holds
 * the start time, the bitrate, the end time and the frame rate of the reports.
 */
public interface LiveStreamCallback {
    void onStreamUnstable(List<StreamStats> statsList);

    void onStreamStable(List<StreamStats> statsList);
}
