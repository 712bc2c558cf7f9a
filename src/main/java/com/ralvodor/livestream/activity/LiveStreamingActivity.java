/*
 * Hosts a full-screen, keep-screen-on camera preview together with the streaming controls, and
 * hands all camera and streaming work to a presenter. initData reads the intent extras and
 * inflates one of two preview stubs. It builds the presenter that matches the config and calls
 * startLive on it, then startStreaming if a create bean was passed. The view callback
 * gotoLiveStreamInternal later binds and wires the control view. Lifecycle callbacks go to the
 * presenter and a nested receiver forwards connectivity changes. The create bean is saved with
 * instance state and restarted in onResume if streaming is not running. Subclasses supply the view
 * methods left abstract here, such as the share calls.
 */
package com.ralvodor.livestream.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.ui.LiveStreamingView;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.livestream.activity.business.widget.LiveStreamingViewListener;
import com.ralvodor.receiver.NetworkStateChangedReceiver;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.util.NetUtils;

/**
 * Screen that hosts the camera preview and the live streaming controls. Camera and streaming work
 * is handed to a presenter chosen from the intent's config. Subclasses can close the live through
 * closeLive.
 */
public abstract class LiveStreamingActivity extends ModuleBaseActivity implements LiveStreamContracts.LiveStreamView {

    /**
     * Assigned only in gotoLiveStreamInternal and null before that, which is why most view methods
     * below check it first.
     */
    LiveStreamingView streamingView;
    /**
     * Assigned in initData. The lifecycle overrides, onConfigurationChanged and
     * onSaveInstanceState call it without a null check, so they rely on initData having run first.
     */
    LiveStreamContracts.LiveStreamPresenter presenter;
    /**
     * Created in initData on that thread's looper. It posts toasts and the cover image to that
     * thread, and onDestroy uses it to remove enableStreamingTask.
     */
    Handler handler;
    RelativeLayout container;
    NetworkReceiver networkReceiver;
    IntentFilter intentFilter;
    View cameraPreview;
    // 恢复之前的直播间信息
    LiveStreamCreateBean restoredBean;
    /**
     * Only records whether progress is meant to be visible; showProgress and dismissProgress flip
     * it without drawing anything.
     */
    boolean progressShowing = false;
    /**
     * Kept so that gotoLiveStreamInternal can apply a color received through setMainColor before
     * the control view existed.
     */
    String mainColor;
    String subColor;

    @Override
    protected void onPreInit() {

    }

    @Override
    protected void initContentView() {
        // Both window flags are set before setContentView, so the preview starts without a status
        // bar and the screen does not turn off while a live runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.bm_live_stream_activity_streaming);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode can be cleared while the window lacks focus, so it is reapplied every
        // time focus returns.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    protected void initView() {
        container = (RelativeLayout) findViewById(R.id.container);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        handler = new Handler();
        networkReceiver = new NetworkReceiver();
        // onCreate registers networkReceiver with intentFilter, so both fields must be set by the
        // time that registration runs.
        intentFilter = NetworkStateChangedReceiver.getIntentFilter();
        Intent intent = getIntent();
        final String kindergartenId = intent.getStringExtra("kindergartenid");
        final String kindergartenName = intent.getStringExtra("kindergartenname");
        // A missing extra gives -1, which is passed on to startLive unchanged.
        final int tvId = intent.getIntExtra("LIVE_STREAM_TV_ID", -1);
        final String programmeName = intent.getStringExtra("LIVE_STREAM_PROGRAMME_NAME");
        final boolean encodeCodeType = intent.getBooleanExtra("LIVE_STREAM_ENCODE_CODE_TYPE", false);
        LiveStreamConfig liveStreamConfig = (LiveStreamConfig) getIntent().getSerializableExtra("LIVE_STREAM_CONFIG");
        // Only a config whose liveSDK equals "2" selects the first stub and TxLiveStreamPresenter.
        // A null config or any other value falls to the second pair, and startLive still receives
        // that null config.
        if (liveStreamConfig != null
                && TextUtils.equals("2", liveStreamConfig.liveSDK)) {
            cameraPreview = ((ViewStub) findViewById(R.id.stub_cameraPreview_surfaceView_tx)).inflate();
            presenter = new TxLiveStreamPresenter(this, this);
        } else {
            cameraPreview = ((ViewStub) findViewById(R.id.stub_cameraPreview_surfaceView_qiniu)).inflate();
            presenter = new QiniuLiveStreamPresenter(this, this);
        }
        // startLive runs before the camera permission check, so a missing permission only produces
        // a toast and does not stop setup.
        presenter.startLive(cameraPreview, liveStreamConfig, encodeCodeType, kindergartenId, kindergartenName, tvId, programmeName);

        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show(this, R.string.bm_live_stream_permission_require_camera);
        }
        LiveStreamCreateBean liveStreamCreateBean = (LiveStreamCreateBean) getIntent()
            .getSerializableExtra("LIVE_STREAM_CREATE_BEAN");
        // Without a create bean startStreaming is never called. The dialog's confirm button
        // finishes the activity.
        if (liveStreamCreateBean == null) {
            showConfirmExitDialog(R.string.bm_live_stream_create_tips_error_create);
        } else {
            presenter.startStreaming(liveStreamCreateBean);
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        presenter.onConfigChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void gotoLiveStreamInternal(LiveStreamCreateBean bean) {
        hideSystemUi();
        streamingView = (LiveStreamingView) findViewById(R.id.liveStreamingView);
        streamingView.setVisibility(View.VISIBLE);
        streamingView.bindViews();
        streamingView.setStatusText(bean.data.name);
        // The controls stay disabled until enableStreamingTask runs at the end of this method.
        streamingView.setEnabled(false);
        streamingView.setTestTipVisible(bean.data.testChannel);
        // An empty stored color leaves the view's own color in place.
        if (!TextUtils.isEmpty(mainColor)) {
            streamingView.setMainColor(mainColor);
        }
        // Each control event goes to the presenter; exit goes through requestExit rather than
        // finishing directly.
        streamingView.setStreamListener(new LiveStreamingViewListener() {
            @Override
            public void onExitClick() {
                presenter.requestExit();
            }

            @Override
            public void onLinkClick() {
            }

            @Override
            public void onShareClick(LiveStreamShareType shareType) {
                presenter.shareLive(shareType);
            }

            @Override
            public boolean onScale(float scaleValue) {
                // Scaling shows the timer only while the status bar is hidden, whereas a preview
                // touch shows it every time.
                if (streamingView != null && !streamingView.isStatusBarVisible()) {
                    streamingView.showTimer();
                }
                return presenter.onZoom(scaleValue);
            }

            @Override
            public void onRecordChanged(boolean isRecording) {
                if (isRecording) {
                    presenter.startRecording();
                } else {
                    presenter.stopRecording();
                }
            }

            @Override
            public void onPreviewTouch(MotionEvent event) {
                if (streamingView != null) {
                    streamingView.showTimer();
                }
                presenter.handleTouch(event);
            }
        });
        // Seeds the timer with the bean's liveTime, so the count continues from that value instead
        // of zero.
        setStreamingTimeInMillis(bean.data.liveTime);
        // The task runs at once on the calling thread, not through the handler.
        if (enableStreamingTask != null) {
            enableStreamingTask.run();
        }
    }

    /**
     * Turns the streaming UI on and starts the timer. It does nothing once the activity is
     * finishing. Offline tips are shown here because no network event may arrive if the connection
     * was already down.
     */
    Runnable enableStreamingTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                streamingView.setEnabled(true);
                streamingView.scheduleAutoHide();
                streamingView.showTimer();
                // The presenter's timer starts only after the view is enabled and the timer is
                // shown, so the clock starts together with usable controls.
                presenter.setTimerRunning(true);
                if (!NetUtils.hasNetwork(LiveStreamingActivity.this)) {
                    // 没有网络时显示网络断开的提示
                    showNetworkDisconnectedTips();
                }
            }
        }
    };

    @Override
    public void showProgress() {
        progressShowing = true;
    }

    @Override
    public void dismissProgress() {
        progressShowing = false;
    }

    /**
     * Sticky immersive mode with hidden navigation lets a swipe reveal the bars temporarily. The
     * LAYOUT_* flags keep content laid out as full-screen, so the preview does not resize when the
     * bars appear.
     */
    private void hideSystemUi() {
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Forwards each connectivity change to the presenter and skips it while no presenter has been
     * assigned yet.
     */
    class NetworkReceiver extends NetworkStateChangedReceiver {

        @Override
        protected void onNetworkLost(Context context, Intent intent) {
            if (presenter != null) {
                presenter.handleNetworkLost();
            }
        }

        @Override
        protected void onWifiConnected(Context context, Intent intent) {
            if (presenter != null) {
                presenter.handleWifiConnected();
            }
        }

        @Override
        protected void onMobileConnected(Context context, Intent intent) {
            if (presenter != null) {
                presenter.handleMobileConnected();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the create bean is saved. If the presenter has none, nothing is stored and onResume
        // will not restart streaming.
        LiveStreamCreateBean createBean = presenter.getCreateBean();
        if (createBean != null) {
            outState.putSerializable("liveStreamInfo", createBean);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Stays null when nothing was saved under that key, which leaves onResume with nothing to
        // restart.
        restoredBean = (LiveStreamCreateBean) savedInstanceState.getSerializable("liveStreamInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so connectivity events keep reaching the
        // presenter while the activity is paused or stopped.
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResumeStreaming always runs first. A bean restored from saved state restarts streaming
        // only if the presenter is not streaming, and it is cleared so that a later resume does
        // not start again.
        presenter.onResumeStreaming();
        if (restoredBean != null && !presenter.isStreaming()) {
            presenter.startStreaming(restoredBean);
            restoredBean = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPauseStreaming();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStopStreaming();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending enableStreamingTask so it cannot touch the view after destruction,
        // then lets the presenter release streaming.
        unregisterReceiver(networkReceiver);
        handler.removeCallbacks(enableStreamingTask);
        presenter.onDestroyStreaming();
    }

    @Override
    public void onBackPressed() {
        // Before the control view exists, back always asks to exit. Afterwards it does nothing
        // while canToggleRecord returns false.
        if (streamingView == null || streamingView.canToggleRecord()) {
            presenter.requestExit();
        }
    }

    @Override
    public void finishLive() {
        finish();
    }

    @Override
    public void startTimer(boolean start) {
        if (streamingView != null) {
            if (start) {
                streamingView.startTimer();
            } else {
                streamingView.stopTimer();
            }
        }
    }

    @Override
    public void showUnstableStream() {
        if (streamingView != null) {
            streamingView.showNetworkUnstable();
        }
    }

    @Override
    public void hideUnstableStream() {
        if (streamingView != null) {
            streamingView.clearNetworkUnstable();
        }
    }

    @Override
    public void showNetworkDisconnectedTips() {
        if (streamingView != null) {
            streamingView.showNetworkDisconnected();
        }
    }

    @Override
    public void hideNetworkDisconnectedTips() {
        if (streamingView != null) {
            streamingView.clearNetworkDisconnected();
        }
    }

    @Override
    public void showUsingMobileNetworkTips() {
        if (streamingView != null) {
            streamingView.showSwitchToMobile();
        }
    }

    @Override
    public void showUsingWifiNetworkTips() {
        if (streamingView != null) {
            streamingView.showSwitchToWifi();
        }
    }

    @Override
    public String getStreamingTime() {
        return streamingView == null ? "" : streamingView.getTimerText();
    }

    @Override
    public long getStreamingTimeInMillis() {
        return streamingView == null ? 0 : streamingView.getElapsedTime();
    }

    @Override
    public void showCover(final Bitmap cover) {
        // postAtFrontOfQueue runs the cover ahead of messages already queued. The runnable
        // dereferences streamingView without a check, so the view must be bound by the time it
        // runs. A null cover clears the background.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (cover == null) {
                    streamingView.setBackgroundDrawable(null);
                } else {
                    streamingView.setBackgroundDrawable(new BitmapDrawable(getResources(), cover));
                }
            }
        });
    }

    @Override
    public void setStreamingTimeInMillis(long timeMillis) {
        if (streamingView != null) {
            streamingView.setElapsedTime(timeMillis);
        }
    }

    @Override
    public void setRecording(boolean recording) {
        if (streamingView != null) {
            streamingView.setRecording(recording);
        }
    }

    @Override
    public void setMainColor(String mainColor, String subColor) {
        this.mainColor = mainColor;
        this.subColor = subColor;
        // Both colors are stored even before the view exists. An empty main color is stored but
        // never applied.
        if (streamingView != null && !TextUtils.isEmpty(this.mainColor)) {
            streamingView.setMainColor(this.mainColor);
        }
    }

    @Override
    public void showWatermarkSelf(Bitmap watermark, int horizontalLeft, int verticalTop, float leftRelativeWidth) {
        ImageView watermarkImageView = (ImageView) findViewById(R.id.iv_watermark);
        watermarkImageView.setVisibility(View.VISIBLE);
        watermarkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        watermarkImageView.setImageBitmap(watermark);
        ViewGroup.LayoutParams layoutParams = watermarkImageView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            int left = DensityUtil.dpToPx(this, horizontalLeft);
            int top = DensityUtil.dpToPx(this, verticalTop);
            int width = (int) (DensityUtil.getScreenWidth(this) * leftRelativeWidth);
            // Multiplying before dividing keeps integer precision. A bitmap of width 0 would throw
            // ArithmeticException here.
            int height = watermark.getHeight() * width / watermark.getWidth();
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            relativeLayoutParams.setMargins(left, top, 0, 0);
            relativeLayoutParams.width = width;
            relativeLayoutParams.height = height;
            watermarkImageView.setLayoutParams(relativeLayoutParams);
        }
    }

    @Override
    public void showConfirmExitDialog(int resId) {
        DialogConfirmBean bean = new DialogConfirmBean();
        bean.mContent = getString(resId);
        bean.btnType = 1;
        final ConfirmDialog dialog = new ConfirmDialog(this, bean);
        // The dialog is dismissed before finishLive, so it is not left showing on a finishing
        // activity.
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishLive();
            }
        });
        dialog.show();
    }

    @Override
    public void showToast(final int resId) {
        // Posting lets the presenter call this from any thread; the toast is then shown on the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(LiveStreamingActivity.this, resId);
            }
        });
    }

    /**
     * Lets subclasses end the live through the presenter, passing keepProgramme on unchanged.
     */
    protected void closeLive(boolean keepProgramme) {
        presenter.closeLive(keepProgramme);
    }

    /**
     * Looks up the item's text view by the id text once, when the holder is created.
     */
    class TextViewHolder extends BaseViewHolder {
        TextView titleView;

        public TextViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
