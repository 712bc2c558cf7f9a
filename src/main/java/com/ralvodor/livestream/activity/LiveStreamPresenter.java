/*
 * Drives a live-streaming screen. startLive stores the stream target, shareLiveWith creates a
 * programme through the model and may share a link before a subclass starts publishing, and
 * closeLive closes the programme and passes an end bean to the view. One Handler runs a heartbeat
 * that every 2 s caches the elapsed live time with the create bean under the user's openid, plus a
 * debounced reconnect task after network changes. The flags live, timerRunning, resumed, recording
 * and startPending are shared by the lifecycle callbacks, the share callbacks and the reconnect
 * path. Subclasses supply publishing, preview restart and the share image lookup.
 */
package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.utils.LiveStreamCache;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.livestream.activity.business.utils.StreamStats;
import com.ralvodor.livestream.activity.business.utils.stream.monitor.LiveStreamCallback;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamEndBean;
import com.ralvodor.sharelibrary.stats.EventTracker;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.util.TrackLog;
import com.ralvodor.util.ColorUtil;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.app.util.PreferenceUtils;

/**
 * 直播presenter抽象类
 */
public abstract class LiveStreamPresenter implements LiveStreamContracts.LiveStreamPresenter, LiveStreamCallback {
    /**
     * These two strings are the sdk_type values in error reports; isQiniu picks between them based
     * on the concrete subclass.
     */
    public static final String SDK_QINIU = "qiniu";
    public static final String SDK_TENCENT = "tencent";
    protected Context context;
    protected LiveStreamContracts.LiveStreamView view;
    protected LiveStreamContracts.TvApiCallback model;
    /**
     * The cache is keyed by the user's openid preference value. The heartbeat and shareLiveWith
     * save to it, startStreaming(null) loads it, and gotoLiveEnd loads and clears it.
     */
    protected LiveStreamCache streamCache = new LiveStreamCache();
    /**
     * Null until shareLiveWith gets a successful response or startStreaming receives a bean.
     * closeLive and gotoLiveEnd dereference it without a null check.
     */
    protected LiveStreamCreateBean createBean;
    protected LiveStreamConfig streamConfig;
    protected Handler handler;
    protected int tvId;
    protected String streamName;
    /**
     * Formatted into share content as "kindergartenName-channel", both before going live and on
     * the end screen.
     */
    protected String channel = "";
    protected String kindergartenId = "";
    protected String kindergartenName = "";
    /**
     * Set when a pre-live share starts. It is consumed by onResumeStreaming, or cleared by
     * shareCallback.onError, which publishes directly, so publishing starts once per share.
     */
    protected boolean startPending = false;
    protected boolean live = false;
    protected boolean timerRunning = false;
    /**
     * Starts true, so restartPreviewIfActive can act before the first onPauseStreaming.
     */
    protected boolean resumed = true;
    protected boolean recording = false;
    /**
     * 直播分享完毕后回调
     */
    UMShareListener shareListener = new ShareListener();
    /**
     * Used for shares before going live. Marking the start as pending defers publishing until the
     * screen resumes after the share UI returns.
     */
    UMShareListener shareCallback = new ShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            super.onStart(platform);
            startPending = true;
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            super.onError(platform, t);
            // A failed share starts publishing at once, because no resume may follow, and clears
            // the pending start so a later resume does not publish again.
            startPending = false;
            startPublishing();
        }
    };
    /**
     * Runs 600 ms after a network change. It acts only while the timer is not running.
     * restartPreviewIfActive then restarts the preview only if every one of its own conditions
     * holds.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (!isTimerRunning()) {
                restartPreviewIfActive();
            }
        }
    };
    /**
     * Reschedules itself every 2 s from construction until onDestroyStreaming removes all
     * callbacks. It saves to the cache only while streaming.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (isStreaming()) {
                cacheLiveTime();
            }
            // Reposted whether or not streaming, so the loop keeps running across stream stops and
            // restarts.
            handler.postDelayed(this, 2000);
        }
    };

    public LiveStreamPresenter(Context context, LiveStreamContracts.LiveStreamView view) {
        this.context = context;
        this.view = view;
        model = new TvApiImpl();
        handler = new Handler();
        // new Handler() binds to the current thread's Looper, so the presenter must be built on a
        // thread that has one, normally the main thread.
        handler.post(heartbeatTask);
    }

    @Override
    public void startLive(View cameraPreview, LiveStreamConfig config, boolean encodeCodeType,
                          String kindergartenId, String kindergartenName,
                          int tvId, String streamName) {
        streamConfig = config;
        saveStreamInfo(kindergartenId, kindergartenName, tvId, streamName);
        if (config != null && !TextUtils.isEmpty(config.mainColor)) {
            this.view.setMainColor(config.mainColor, config.mainTextColor);
        }
    }

    @Override
    public void startStreaming(LiveStreamCreateBean bean) {
        // With no bean, this only reloads the cached stream for the current openid; nothing is
        // published here.
        if (bean == null) {
            String userId = PreferenceUtils.getString("openid", "");
            streamCache.loadCache(userId);
        } else {
            createBean = bean;
            // Attaching the config lets copies saved by the heartbeat carry the colour settings
            // too.
            createBean.data.liveStreamConfig = streamConfig;
            // Passes -1 as tvId, replacing the one given to startLive.
            saveStreamInfo(bean.data.kindergartenId, bean.data.kindergartenName, -1, createBean.data.name);
            startPublishing();
        }
    }

    private void saveStreamInfo(String kindergartenId, String kindergartenName, int tvId, String streamName) {
        this.tvId = tvId;
        this.streamName = streamName;
        this.kindergartenId = kindergartenId;
        this.kindergartenName = kindergartenName;
    }

    @Override
    public void onResumeStreaming() {
        resumed = true;
        // The streaming check keeps a resume during an already running stream from publishing a
        // second time.
        if (startPending && !isStreaming()) {
            startPending = false;
            startPublishing();
        }
    }

    @Override
    public void onPauseStreaming() {
        resumed = false;
    }

    @Override
    public void onStopStreaming() {
    }

    @Override
    public void onDestroyStreaming() {
        // Removes the heartbeat and any pending reconnect task; neither runs again after this.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void shareLive(LiveStreamShareType shareType) {
    }

    @Override
    public void requestExit() {
        // A confirmation choice is offered once streaming has begun or a programme exists;
        // otherwise the screen just closes.
        if (isStreaming() || createBean != null) {
            boolean isConfirmNeeded = true;
            String timer = view.getStreamingTime();
            if (!TextUtils.isEmpty(timer)) {
                // Expects an "h:m:s" timer. "00:00:15" gives 0, 0, 15, so no confirmation is
                // needed; "00:01:05" gives minutes 1, so it is needed. A timer with fewer than
                // three parts, such as "12:30", keeps isConfirmNeeded true, and unparsable parts
                // count as 0.
                String[] splitTimer = timer.split(":");
                if (splitTimer.length > 2) {
                    int hour = ColorUtil.parseIntOrDefault(splitTimer[0], 0);
                    int minutes = ColorUtil.parseIntOrDefault(splitTimer[1], 0);
                    int seconds = ColorUtil.parseIntOrDefault(splitTimer[2], 0);
                    isConfirmNeeded = hour > 0 || minutes > 0 || seconds >= 20;
                }
            }
            view.showExitDialog(isConfirmNeeded);
        } else {
            view.finishLive();
        }
    }

    @Override
    public void closeLive(boolean keepProgramme) {
        // Requires createBean to be set. keepProgramme is passed straight to closeProgrammeLive.
        model.closeProgrammeLive(createBean.data.programmeId, keepProgramme, new HttpCallback() {

            @Override
            public void onSuccess(int code, String content) {
                // A response that parses but is not successful does nothing: no navigation and no
                // toast.
                LiveStreamEndBean bean = JsonUtils.fromJson(content, LiveStreamEndBean.class);
                if (bean != null && bean.isSuccess()) {
                    gotoLiveEnd(bean);
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                reportError(e);
                view.showToast(R.string.bm_live_stream_create_tips_error_close);
            }

            private void reportError(Throwable e) {
                // The same generated id is used as both in-time and out-time, so the record marks
                // a single instant.
                long startTime = TrackLog.generateId();
                // A null throwable is reported with a fixed message.
                String errMsg = (e == null ? "Unknown error" : e.toString());
                String sdkType = isQiniu() ? SDK_QINIU : SDK_TENCENT;
                saveLiveRecord(startTime, startTime, "ERROR_CLOSE_LIVE", errMsg, sdkType);
            }
        });
    }

    private void gotoLiveEnd(LiveStreamEndBean bean) {
        // Cache failures are only printed, so navigation to the end screen still happens.
        try {
            String userId = PreferenceUtils.getString("openid", "");
            streamCache.loadCache(userId);
            streamCache.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copies the id, share URL and test flag from the create bean into the end bean. The
        // replay title is the stream name prefixed with "[回放]".
        bean.data.programmeId = createBean.data.programmeId;
        bean.data.shareUrl = createBean.data.shareUrl;
        bean.data.testChannel = createBean.data.testChannel;
        bean.data.shareTitle = "[回放]" + createBean.data.name;
        bean.data.shareContent = String.format("%s-%s", kindergartenName, channel);
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_LIVE_STREAM_END", bean);
        view.gotoLiveEnd(context, bundle);
        view.finishLive();
    }

    @Override
    public void shareLiveWith(final boolean testChannel, final LiveStreamShareType shareType) {
        view.showProgress();
        final String channel = this.channel;
        final String kindergartenName = this.kindergartenName;
        model.addProgramme(tvId, streamName, new HttpCallback() {

            @Override
            public void onSuccess(int code, String content) {
                view.dismissProgress();
                LiveStreamCreateBean bean = JsonUtils.fromJson(content, LiveStreamCreateBean.class);
                // A null or unsuccessful response goes to onFailure with code 0, which shows the
                // confirm-exit dialog.
                if (bean != null && bean.isSuccess()) {
                    createBean = bean;
                    // Filling the bean and saving the cache are guarded, so a failure here still
                    // leads on to sharing or publishing.
                    try {
                        createBean.data.kindergartenId = kindergartenId;
                        createBean.data.kindergartenName = LiveStreamPresenter.this.kindergartenName;
                        createBean.data.channelName = channel;
                        createBean.data.testChannel = testChannel;
                        createBean.data.liveStreamConfig = streamConfig;
                        String user = PreferenceUtils.getString("openid", "");
                        streamCache.saveCache(user, createBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // "none" publishes at once. The other types first fetch the share image; a
                    // type with no share branch then publishes inside that callback.
                    if (shareType == LiveStreamShareType.none) {
                        startPublishing();
                    } else {
                        fetchShareImage(new ResultCallback<String>() {
                            @Override
                            public void onResult(String imageUrl) {
                                // appendShareParam returns "" for an empty share URL, so the share
                                // gets an empty link in that case.
                                String url = appendShareParam(createBean.data.shareUrl);
                                String title = "[正在直播]" + createBean.data.name;
                                String content = String.format("%s-%s", kindergartenName, channel);
                                if (shareType == LiveStreamShareType.wechat) {
                                    // Publishing then waits for onResumeStreaming, or starts from
                                    // shareCallback.onError if the share fails.
                                    view.shareWechat(title, content, url, imageUrl, shareCallback);
                                    reportEvent(R.string.event_Tv_Share_Before_Live);
                                } else if (shareType == LiveStreamShareType.quan) {
                                    view.shareQuan(title, content, url, imageUrl, shareCallback);
                                    reportEvent(R.string.event_Tv_Share_Before_Live);
                                } else if (shareType == LiveStreamShareType.qq) {
                                    view.shareQQ(title, content, url, imageUrl, shareCallback);
                                    reportEvent(R.string.event_Tv_Share_Before_Live);
                                } else {
                                    startPublishing();
                                }
                            }
                        });
                    }
                } else {
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, @Nullable Throwable e) {
                view.dismissProgress();
                view.showConfirmExitDialog(R.string.bm_live_stream_create_tips_error_create);
            }
        });
    }

    @Override
    public void restartPreviewIfActive() {
        // Restarts only while the screen is resumed, recording and streaming, and the activity is
        // not finishing. A context that is not an Activity skips the finishing check.
        if (resumed && recording && isStreaming() &&
                (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            restartPreview();
        }
    }

    @Override
    public void startRecording() {
        recording = true;
    }

    @Override
    public void stopRecording() {
        recording = false;
    }

    @Override
    public void saveLiveRecord(long inTime, long outTime, String errType, String errMsg, String sdkType) {
        // Without a create bean, the URL, id and name fields are reported as empty strings.
        String programmeId = "";
        String streamUrl = "";
        String streamName = "";
        LiveStreamCreateBean bean = getCreateBean();
        if (bean != null && bean.data != null) {
            // programmeId is converted with String.valueOf, so a numeric id becomes its decimal
            // text.
            programmeId = String.valueOf(bean.data.programmeId);
            streamUrl = bean.data.rtmpPushUrl == null ? "" : bean.data.rtmpPushUrl;
            streamName = bean.data.name == null ? "" : bean.data.name;
        }
        reportErrorMessage(inTime, outTime, streamUrl, programmeId, streamName, errType, errMsg, sdkType);
    }

    private void reportErrorMessage(long inTime, long outTime, String streamUrl, String programmeId,
                                    String streamName, String errType, String errMsg, String sdkType) {
        TrackManager.getInstance().track("event_tv_android_error_msg", inTime, outTime,
                buildErrorParams("event_tv_android_error_msg", kindergartenId, streamUrl,
                        programmeId, streamName, errType, errMsg, sdkType));
    }

    @Override
    public LiveStreamCreateBean getCreateBean() {
        return createBean;
    }

    @Override
    public void setStreaming(boolean streaming) {
        live = streaming;
    }

    @Override
    public boolean isStreaming() {
        return live;
    }

    @Override
    public void setTimerRunning(boolean running) {
        timerRunning = running;
        // Keeps the view's timer display in step with the flag that reconnectTask checks.
        view.startTimer(timerRunning);
    }

    @Override
    public boolean isTimerRunning() {
        return timerRunning;
    }

    @Override
    public void handleWifiConnected() {
        if (isStreaming()) {
            view.hideNetworkDisconnectedTips();
            view.showUsingWifiNetworkTips();
            // Removing before posting debounces the task: several network changes within 600 ms
            // lead to one run, 600 ms after the last change.
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask, 600);
        }
    }

    @Override
    public void handleMobileConnected() {
        if (isStreaming()) {
            view.hideNetworkDisconnectedTips();
            view.showUsingMobileNetworkTips();
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask, 600);
        }
    }

    @Override
    public void handleNetworkLost() {
        // Only the tips change here; a reconnect task that is already queued still runs.
        if (isStreaming()) {
            view.showNetworkDisconnectedTips();
        }
    }

    @Override
    public void showTips(int tipsId) {
        view.showToast(tipsId);
    }

    @Override
    public void onStreamUnstable(List<StreamStats> statsList) {
        view.showUnstableStream();
        LogUtils.error("直播网络不稳定，上报不稳定数据");
        // Needs at least three entries: the first and third values become in-time and out-time,
        // and the whole list's text is the message.
        saveLiveRecord(statsList.get(0).getValue(), statsList.get(2).getValue(), "ERROR_STREAM_UNSTABLE",
                String.valueOf(statsList), isQiniu() ? SDK_QINIU : SDK_TENCENT);
    }

    @Override
    public void onStreamStable(List<StreamStats> statsList) {
        view.hideUnstableStream();
    }

    /**
     * The base listener logs each outcome and shows a toast on error. shareCallback extends it
     * with the deferred-publish logic.
     */
    private class ShareListener implements UMShareListener {

        ShareListener() {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.debug("Live stream share succuss");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.error("Live stream share error: " + t);
            view.showToast(R.string.bm_live_stream_share_failed);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.error("Live stream share cancel");
        }
    }

    /**
     * Empty or null URLs are returned unchanged. Otherwise width and height are appended: "a.png"
     * with "100" and "50" becomes "a.png?width=100&height=50".
     */
    protected String buildSizedUrl(String url, String w, String h) {
        if (!TextUtils.isEmpty(url)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("width", w);
            builder.appendQueryParameter("height", h);
            url = builder.toString();
        }
        return url;
    }

    /**
     * 定时记录已直播时间，存储到缓存
     */
    private void cacheLiveTime() {
        if (createBean != null && createBean.data != null) {
            // Stores the elapsed live time along with the wall-clock time it was taken, so a
            // cached copy records both how long the stream ran and when.
            createBean.data.liveTime = view.getStreamingTimeInMillis();
            createBean.data.millisTime = System.currentTimeMillis();
            String userId = PreferenceUtils.getString("openid", "");
            streamCache.saveCache(userId, createBean);
        }
    }

    /**
     * 埋点上报
     *
     * @param eventId 事件描述
     */
    private void reportEvent(int eventId) {
        HashMap<String, String> params = new HashMap<>();
        // tv_id is the programme id, or an empty string before any programme exists.
        params.put("tv_id", createBean != null && createBean.data != null ?
                String.valueOf(createBean.data.programmeId) : "");
        EventTracker.track(context, eventId, params);
    }

    private Map<String, String> buildErrorParams(String eventName, String kindergartenId,
                                                 String streamUrl, String programmeId, String streamName,
                                                 String errorType, String errorMsg, String sdkType) {
        Map<String, String> params = new HashMap<>();
        // eventName is not put in the map; only these seven keys are.
        params.put("kid", kindergartenId);
        params.put("stream_url", streamUrl);
        params.put("stream_id", programmeId);
        params.put("stream_name", streamName);
        params.put("error_type", errorType);
        params.put("error_message", errorMsg);
        params.put("sdk_type", sdkType);
        return params;
    }

    private String appendShareParam(String url) {
        if (TextUtils.isEmpty(url)) return "";
        Uri from = Uri.parse(url);
        String fromType = context.getString(R.string.event_Tv_Share_Link_Teacher);
        // The fromShare value comes from a string resource, so it follows the app's locale
        // settings.
        String shareUrl = from.buildUpon().appendQueryParameter("fromShare", fromType).build().toString();
        LogUtils.error(shareUrl);
        return shareUrl;
    }

    // 开始推流
    protected abstract void startPublishing();

    protected abstract void restartPreview();

    // 分享图片地址
    protected abstract void fetchShareImage(ResultCallback<String> callback);

    private boolean isQiniu() {
        // Any subclass other than QiniuLiveStreamPresenter is reported with the second SDK string.
        return this instanceof QiniuLiveStreamPresenter;
    }
}
