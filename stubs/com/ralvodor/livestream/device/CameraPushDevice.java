// Stand-in for the live-stream camera/push SDKs (Qiniu streaming SDK, Tencent TXLivePusher), which
// can't be had here: one plain device that opens the camera on a preview view and pushes to an
// rtmp:// URL. While pushing it reports each second the bitrate and frame rate it gets through the
// simulated uplink (setUplinkKbps, the entry point a run or test uses to model the network).
package com.ralvodor.livestream.device;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class CameraPushDevice {

    public interface Listener {
        void onStats(int videoKbps, int fps);
    }

    private static int uplinkKbps = Integer.MAX_VALUE;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int targetKbps;
    private final int targetFps;
    private final int maxZoom;
    private Listener listener;
    private View preview;
    private String pushUrl;
    private int zoom = 0;
    private boolean frontCamera = false;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            int kbps = preview == null ? 0 : Math.min(targetKbps, uplinkKbps);
            if (listener != null) {
                listener.onStats(kbps, targetFps * kbps / targetKbps);
            }
            handler.postDelayed(this, 1000L);
        }
    };

    public CameraPushDevice(int targetKbps, int targetFps, int maxZoom) {
        this.targetKbps = targetKbps;
        this.targetFps = targetFps;
        this.maxZoom = maxZoom;
    }

    public static void setUplinkKbps(int kbps) {
        uplinkKbps = kbps;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startPreview(View view) {
        preview = view;
    }

    public void stopPreview() {
        preview = null;
    }

    public boolean isPreviewing() {
        return preview != null;
    }

    /**
     * Pushes to an rtmp://host/app/stream URL; false for any other URL.
     */
    public boolean startPush(String url) {
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        if (uri == null || !"rtmp".equals(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())
                || uri.getPathSegments().size() < 2) {
            return false;
        }
        stopPush();
        pushUrl = url;
        handler.postDelayed(report, 1000L);
        return true;
    }

    public void stopPush() {
        pushUrl = null;
        handler.removeCallbacks(report);
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * Sets the zoom level (0 to getMaxZoom) while the camera is open.
     */
    public boolean setZoom(int level) {
        if (preview == null || level < 0 || level > maxZoom) {
            return false;
        }
        zoom = level;
        return true;
    }

    /**
     * Focuses on a point of the preview while the camera is open.
     */
    public boolean focus(float x, float y) {
        return preview != null && x >= 0 && y >= 0 && x <= preview.getWidth() && y <= preview.getHeight();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        zoom = 0;
    }

    public void release() {
        stopPush();
        stopPreview();
        listener = null;
    }
}
