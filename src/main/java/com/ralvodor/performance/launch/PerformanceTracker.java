/*
 * Static timestamps shared by the process; both must be set before report logs their difference,
 * and report logs at most once.
 */
package com.ralvodor.performance.launch;

import android.os.SystemClock;

import com.ralvodor.util.LogUtils;

/**
 * 启动耗时：从主页 onStart 到第一次获得焦点（首帧），只上报一次。
 */
public class PerformanceTracker {

    private static long startTime;
    private static long firstFrameTime;
    private static boolean reported;

    public static void onActivityStart() {
        // Zero marks unset, so only the first call records a time.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public static void onFirstFrame() {
        if (firstFrameTime == 0) {
            firstFrameTime = SystemClock.elapsedRealtime();
        }
    }

    public static void report() {
        if (reported || startTime == 0 || firstFrameTime == 0) {
            return;
        }
        reported = true;
        // E.g. a start at 1200 ms and a first frame at 1850 ms logs 650ms.
        LogUtils.info("launch time: " + (firstFrameTime - startTime) + "ms");
    }
}
