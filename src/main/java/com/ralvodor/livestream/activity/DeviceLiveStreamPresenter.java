/*
 * Drives one CameraPushDevice for a live session and feeds its bitrate and frame rate reports to a
 * StreamMonitor with the same target bitrate; the monitor reports back to this presenter as its
 * LiveStreamCallback. startLive must come first, because it stores the preview view and starts the
 * camera preview, which restartPreview and onConfigChanged later reuse. startPublishing then
 * fetches the push URL, starts pushing and shows the live overlay, or offers to exit on any
 * failure. exitLive stops the push, and onDestroyStreaming releases the device.
 */
package com.ralvodor.livestream.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.utils.stream.monitor.StreamMonitor;
import com.ralvodor.livestream.device.CameraPushDevice;
import com.ralvodor.sharelibrary.base.DataCallback;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.util.JsonUtils;

/**
 * The camera/push device work shared by the two SDK presenters, which differ in their push
 * profile (bitrate, frame rate, zoom levels).
 */
abstract class DeviceLiveStreamPresenter extends LiveStreamPresenter {
    protected final CameraPushDevice device;
    private final StreamMonitor monitor;
    private View cameraPreview;

    DeviceLiveStreamPresenter(Context context, LiveStreamContracts.LiveStreamView view, int videoKbps, int fps, int maxZoom) {
        super(context, view);
        device = new CameraPushDevice(videoKbps, fps, maxZoom);
        // The monitor gets the same kbps target the device pushes at, and halves it to judge
        // whether a report is low.
        monitor = new StreamMonitor(this, videoKbps);
        device.setListener(new CameraPushDevice.Listener() {
            @Override
            public void onStats(int kbps, int fps) {
                monitor.onStats(kbps, fps);
            }
        });
    }

    @Override
    public void startLive(View preview, LiveStreamConfig config, boolean encodeCodeType, String kindergartenId,
                          String kindergartenName, int tvId, String programme) {
        super.startLive(preview, config, encodeCodeType, kindergartenId, kindergartenName, tvId, programme);
        cameraPreview = preview;
        device.startPreview(preview);
    }

    /**
     * Asks the server for the programme's push URL, pushes to it and brings up the overlay.
     */
    @Override
    protected void startPublishing() {
        model.pushProgramme(context, createBean.data.programmeId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String content) {
                LiveStreamCreateBean bean = JsonUtils.fromJson(content, LiveStreamCreateBean.class);
                // startPush runs only when the reply parsed as a success with data, and a false
                // return from it also counts as a failure.
                if (bean != null && bean.isSuccess() && bean.data != null
                        && device.startPush(bean.data.rtmpPushUrl)) {
                    // The URL is copied into the session bean before the overlay receives it, so
                    // the view sees the address actually being pushed to.
                    createBean.data.rtmpPushUrl = bean.data.rtmpPushUrl;
                    live = true;
                    view.gotoLiveStreamInternal(createBean);
                } else {
                    // Routing through onFailure gives a bad reply the same exit dialog as a failed
                    // request.
                    onFailure(code, null);
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                view.showConfirmExitDialog(R.string.bm_live_stream_tips_error_push);
            }
        });
    }

    @Override
    protected void restartPreview() {
        device.stopPreview();
        device.startPreview(cameraPreview);
    }

    @Override
    protected void fetchShareImage(ResultCallback<String> callback) {
        // Answers at once with the cover URL passed through buildSizedUrl with 200 and 200.
        callback.onResult(buildSizedUrl(createBean.data.coverUrl, "200", "200"));
    }

    @Override
    public void fetchCoverImage(DataCallback<String> callback) {
        callback.onResult(createBean == null ? null : createBean.data.coverUrl);
    }

    @Override
    public boolean onZoom(float scale) {
        // The scale is a fraction of the device's zoom range: 0.5 gives level 5 when the maximum
        // is 10, and level 3 when the maximum is 5, since 2.5 rounds up.
        return device.setZoom(Math.round(scale * device.getMaxZoom()));
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return device.focus(event.getX(), event.getY());
    }

    @Override
    public void switchCamera() {
        device.switchCamera();
    }

    @Override
    public void onConfigChanged() {
        // Restarts only a running preview, so a change that arrives while nothing is previewing
        // does nothing.
        if (device.isPreviewing()) {
            restartPreview();
        }
    }

    @Override
    public void exitLive() {
        device.stopPush();
        live = false;
        view.finishLive();
    }

    @Override
    public void onDestroyStreaming() {
        super.onDestroyStreaming();
        device.release();
    }
}
