/*
 * Defines the contract between the live streaming screen and its presenter, plus the TV programme
 * requests behind them. The view interface is implemented by the activity and takes UI commands
 * such as tips, timer, cover, colors and share actions. The presenter interface takes lifecycle,
 * touch, zoom, recording and network events coming from that view. LiveStreamingActivity forwards
 * its onResume, onPause, onStop and onDestroy to the matching streaming methods, and its network
 * receiver routes connectivity changes to the three handle methods. TvApiCallback groups the
 * server calls for listing TVs and for adding, pushing and closing programmes.
 */
package com.ralvodor.livestream.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ralvodor.http.ResponseCallback;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.sharelibrary.base.DataCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.umeng.socialize.UMShareListener;

/**
 * Serves only as a holder for the three interfaces and keeps no state of its own.
 */
public class LiveStreamContracts {
    /**
     * In LiveStreamingActivity many of these calls do nothing until gotoLiveStreamInternal has
     * bound the streaming view, because they first check that view for null.
     */
    public interface LiveStreamView {
        void gotoLiveEnd(Context context, Bundle bundle);
        void showProgress();
        void dismissProgress();
        void showExitDialog(boolean confirmNeeded);
        void gotoLiveStreamInternal(LiveStreamCreateBean bean);
        //通知完成
        void finishLive();
        void startTimer(boolean isStart);
        void showUnstableStream();
        void hideUnstableStream();
        void showNetworkDisconnectedTips();
        void hideNetworkDisconnectedTips();
        void showUsingMobileNetworkTips();
        void showUsingWifiNetworkTips();
        /**
         * Before the view is bound the activity returns an empty string here and 0 from
         * getStreamingTimeInMillis, so callers must accept both as "no time yet".
         */
        String getStreamingTime();
        long getStreamingTimeInMillis();
        void showCover(Bitmap cover);
        void setStreamingTimeInMillis(long timeInMillis);
        void setRecording(boolean recording);
        void setMainColor(String mainColor, String subColor);
        void shareWechat(String title, String desc, String url, String imgUrl, UMShareListener listener);
        void shareQuan(String title, String desc, String url, String imgUrl, UMShareListener listener);
        void shareQQ(String title, String desc, String url, String imgUrl, UMShareListener listener);
        void showWatermarkSelf(Bitmap watermark, int horizontalLeft, int verticalTop, float leftRelativeWidth);
        void showConfirmExitDialog(int resId);
        void showToast(int resId);
    }

    /**
     * LiveStreamingActivity builds one of two implementations in initData, chosen by the config's
     * liveSDK value, and calls startLive on it before startStreaming.
     */
    public interface LiveStreamPresenter {
        void closeLive(boolean keepProgramme);

        /**
         * cameraPreview is the surface the activity inflated from the view stub that matches the
         * chosen implementation. The config may be null when the intent carried none.
         */
        void startLive(View cameraPreview, LiveStreamConfig liveStreamConfig, boolean encodeCodeType, String kindergartenId, String kindergartenName, int tvId, String programme);
        void shareLive(LiveStreamShareType shareType);
        void shareLiveWith(boolean testChannel, LiveStreamShareType shareType);

        void fetchCoverImage(DataCallback<String> callback);
        void startStreaming(LiveStreamCreateBean createBean);

        /**
         * The returned boolean is handed straight back as the result of the streaming view's scale
         * listener.
         */
        boolean onZoom(float scale);
        boolean handleTouch(MotionEvent event);

        // 条件满足时重启摄像头预览
        void restartPreviewIfActive();
        // 设置是否正在推流
        void setStreaming(boolean streaming);
        // 前后摄像头切换
        void switchCamera();
        // 开始或停止直播计时
        void setTimerRunning(boolean running);
        // 开始视频录制
        void startRecording();
        // 停止视频录制
        void stopRecording();
        // 屏幕旋转后更新界面显示
        void onConfigChanged();
        // 恢复推流
        void onResumeStreaming();
        // 暂停推流
        void onPauseStreaming();
        // 停止推流
        void onStopStreaming();
        // 销毁直播推流对象
        void onDestroyStreaming();
        // 请求退出直播
        void requestExit();
        // 退出直播间
        void exitLive();
        LiveStreamCreateBean getCreateBean();
        boolean isStreaming();
        boolean isTimerRunning();
        void saveLiveRecord(long inTime, long outTime, String errType, String errMsg, String sdkType);
        void showTips(int tipsId);
        void handleNetworkLost();
        void handleWifiConnected();
        void handleMobileConnected();
    }

    /**
     * Implemented by TvApiImpl. Every method there builds new request params and delivers the
     * outcome only through the given callback; none returns a value.
     */
    public interface TvApiCallback {
        void loadTvList(boolean isMobile, String kindergartenId, ResponseCallback callback);
        void addProgramme(int tvId, String programme, ResponseCallback callback);
        void pushProgramme(Context context, String programmeId, ResponseCallback callback);
        void closeProgrammeLive(String programmeId, boolean keepProgramme, ResponseCallback callback);
    }

}
