/*
 * Shows the on-screen controls during a live stream: a status bar, a timer, a zoom seek bar, a
 * record toggle and a network status tip, with input forwarded to a LiveStreamingViewListener.
 * initView inflates the layout and creates the gesture detectors. bindViews must be called
 * afterwards to look up the child widgets and wire them. setStreamListener, setRecording and the
 * timer methods depend on those lookups. Pinch gestures and seek bar moves both drive the
 * listener's onScale, and network events set flags in NetworkStatusTip, which shows the most
 * important message.
 */
package com.ralvodor.livestream.activity.business.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.livestream.PermissionChecker2;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.widget.LiveStatusBar;
import com.ralvodor.livestream.activity.business.widget.LiveStreamSeekBar;
import com.ralvodor.livestream.activity.business.widget.LiveStreamingViewListener;
import com.ralvodor.livestream.activity.business.widget.LiveTimer;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ColorUtil;
import com.facebook.rebound.Spring;

import java.util.Arrays;

public class LiveStreamingView extends RelativeLayout {

    /**
     * Stores a time set before bindViews so it can be applied to the timer once the timer is
     * found.
     */
    private long elapsedTime = 0;

    private LiveStatusBar statusBar;
    private LiveTimer timer;
    private LiveStreamSeekBar seekBar;

    // control buttons
    private TextView recordButton;
    private TextView tipsView;

    /**
     * Index 0 is used while recording (the pause label) and index 1 while not recording (the
     * resume label); recordColors uses the same indexing.
     */
    private String[] recordLabels;
    /**
     * Both start as white; setMainColor replaces only index 0.
     */
    private int[] recordColors;

    private LiveStreamingViewListener streamListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean recording;

    private Spring spring;

    private NetworkStatusTip statusTip;

    public LiveStreamingView(Context context) {
        super(context);
        initView();
    }

    public LiveStreamingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveStreamingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        statusTip = new NetworkStatusTip();

        // inflate
        LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_streaming, this);
        tipsView = (TextView) findViewById(R.id.tv_tips);

        recordLabels = new String[2];
        recordLabels[0] = getContext().getString(R.string.bm_live_stream_create_record_pause);
        recordLabels[1] = getContext().getString(R.string.bm_live_stream_create_record_resume);
        // Only the two label strings are read here; the child widgets are looked up later in
        // bindViews.
        recordColors = new int[]{Color.WHITE, Color.WHITE};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch restarts the 5-second auto-hide countdown.
        scheduleAutoHide();
        // If the tap detector handles the event this returns false; otherwise it returns what the
        // scale detector returns.
        return !gestureDetector.onTouchEvent(event) && scaleDetector.onTouchEvent(event); // true then doesn't get onClick callback
    }

    public String getTimerText() {
        // Returns an empty string before bindViews, and getElapsedTime returns 0 then.
        return timer != null ? timer.getTimeText() : "";
    }

    public long getElapsedTime() {
        return timer != null ? timer.getTime() : 0L;
    }

    public void setElapsedTime(long millis) {
        elapsedTime = millis;
        if (timer != null) {
            timer.setTime(millis);
        }
    }

    public void showTimer() {
        if (timer != null) {
            timer.setVisibility(VISIBLE);
        }
    }

    public boolean isStatusBarVisible() {
        return statusBar != null && statusBar.getVisibility() == VISIBLE;
    }

    public void onControlsHidden() {

    }

    /**
     * Removing the pending runnable first keeps only one queued, so the 5 seconds count from the
     * latest interaction.
     */
    public void scheduleAutoHide() {
        removeCallbacks(autoHideRunnable);
        postDelayed(autoHideRunnable, 5000L);
    }

    /**
     * Must run after initView has inflated the layout. The seek bar handler calls streamListener
     * without a null check, so setStreamListener must come before the user drags the seek bar.
     */
    public void bindViews() {
        statusBar = (LiveStatusBar) findViewById(R.id.statusBar);
        timer = (LiveTimer) findViewById(R.id.timer);
        recordButton = (TextView) findViewById(R.id.tv_record);
        seekBar = (LiveStreamSeekBar) findViewById(R.id.seekBar);

        timer.setTime(elapsedTime);
        recordButton.setVisibility(VISIBLE); // show record button

        // setup interaction
        seekBar.setOnProgressChangeListener(new LiveStreamSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                scheduleAutoHide();
                streamListener.onScale(progress);
            }
        });
        // Shows the resume label in its color; this needs recordButton, so it comes after the
        // lookups.
        setRecording(false); // set default state to streaming
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastClick(500L) && streamListener != null) {
                    // The current label decides the action. The resume label starts recording, but
                    // only if the context is not an Activity or the permission check passes;
                    // otherwise nothing changes. Any other label stops recording.
                    if (TextUtils.equals(recordButton.getText().toString(), recordLabels[1])) {
                        Context context = getContext();
                        if (context == null || !(context instanceof Activity)
                                || PermissionChecker2.checkPermissions((Activity) context)) {
                            setRecording(true);
                            streamListener.onRecordChanged(true);
                        }
                    } else {
                        setRecording(false);
                        streamListener.onRecordChanged(false);
                    }
                }
            }
        });
    }

    public void setStreamListener(LiveStreamingViewListener listener) {
        // Stores the listener and hands it to the status bar in one step; statusBar must already
        // be bound.
        statusBar.setListener(streamListener = listener);
    }

    public void setStatusText(String text) {
        statusBar.setText(text);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        // For example, true gives index 0: the pause label in recordColors[0].
        int recordIndex = recording ? 0 : 1;
        recordButton.setText(recordLabels[recordIndex]);
        recordButton.setTextColor(recordColors[recordIndex]);
    }

    public void setMainColor(String mainColor) {
        // An unparsable color keeps the previous value; calling setRecording again makes the new
        // color show at once.
        recordColors[0] = ColorUtil.parseColor(mainColor, recordColors[0]);
        setRecording(recording);
    }

    public boolean isRecording() {
        return recording;
    }

    public void startTimer() {
        timer.start();
    }

    public void stopTimer() {
        timer.stop();
    }

    public boolean canToggleRecord() {
        return true;
    }

    public void setTestTipVisible(boolean visible) {
        // The view may not be in the layout, hence the null check.
        View testTip = findViewById(R.id.tv_test_tips);
        if (testTip != null) {
            testTip.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void showNetworkUnstable() {
        statusTip.setState(statusTip.stateUnstable);
    }

    public void clearNetworkUnstable() {
        statusTip.clearState(statusTip.stateUnstable);
    }

    public void showNetworkDisconnected() {
        statusTip.setState(statusTip.stateDisconnected);
    }

    public void clearNetworkDisconnected() {
        statusTip.clearState(statusTip.stateDisconnected);
    }

    public void showSwitchToMobile() {
        statusTip.setState(statusTip.stateToMobile);
    }

    public void showSwitchToWifi() {
        statusTip.setState(statusTip.stateToWifi);
    }

    public void setSeekBarText(String text) {
        seekBar.setText(text);
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        // Persists across pinch gestures, so each pinch continues from the last pinch value; seek
        // bar drags do not change it.
        private float scale = 1.0f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            boolean consume = false;
            scale *= detector.getScaleFactor();
            // Clamped to [0.01, 1.0]: 0.5 with a factor of 1.5 becomes 0.75, while 0.5 with a
            // factor of 3 becomes 1.5 and is clamped to 1.0.
            scale = Math.max(0.01f, Math.min(scale, 1.0f));
            if (streamListener != null) {
                seekBar.setProgress(scale);
                // Without a listener the seek bar is not moved and false is returned.
                consume = streamListener.onScale(scale);
            }
            return consume;
        }

    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (streamListener != null) {
                streamListener.onPreviewTouch(e);
            }
            // The listener sees every single tap, while the view still gets its click.
            return false; // false: onTouch returns false and the view can respond to onClick event.
        }
    };

    private Runnable autoHideRunnable = new Runnable() {

        @Override
        public void run() {
            // Acts only while the status bar is bound and visible.
            if (isStatusBarVisible()) {
                onControlsHidden();
            }
        }
    };

    // Shows the network status tip; switch tips hide themselves after a delay
    class NetworkStatusTip {

        /**
         * These four constants are indexes into stateFlags.
         */
        final int stateUnstable = 0;
        final int stateDisconnected = 1;
        final int stateToMobile = 2;
        final int stateToWifi = 3;

        /**
         * Until a disconnect or a switch to mobile has been seen, switch-to-wifi events are
         * dropped, so a wifi report at the start shows nothing.
         */
        private boolean primed = false;

        boolean[] stateFlags = new boolean[4];
        Runnable updateTipRunnable;
        Runnable hideRunnable;

        NetworkStatusTip() {
            Arrays.fill(stateFlags, false);
            updateTipRunnable = new Runnable() {
                @Override
                public void run() {
                    // Messages are checked in order of priority: disconnected, to wifi, to mobile,
                    // unstable; with no flag set the tip becomes invisible.
                    if (tipsView == null) {
                        return;
                    }
                    if (stateFlags[stateDisconnected]) {
                        tipsView.setVisibility(VISIBLE);
                        tipsView.setText(R.string.bm_live_stream_streaming_network_disconnected);
                    } else if (stateFlags[stateToWifi]) {
                        tipsView.setVisibility(VISIBLE);
                        tipsView.setText(R.string.bm_live_stream_streaming_network_switch_to_wifi);
                        // Switch messages queue hideRunnable, so they disappear after 5 seconds;
                        // the disconnected and unstable messages stay until cleared.
                        postDelayed(hideRunnable, 5000L);
                    } else if (stateFlags[stateToMobile]) {
                        tipsView.setVisibility(VISIBLE);
                        tipsView.setText(R.string.bm_live_stream_streaming_network_switch_to_mobile);
                        postDelayed(hideRunnable, 5000L);
                    } else if (stateFlags[stateUnstable]) {
                        tipsView.setVisibility(VISIBLE);
                        tipsView.setText(R.string.bm_live_stream_streaming_network_unstable);
                    } else {
                        tipsView.setVisibility(INVISIBLE);
                    }
                }
            };
            hideRunnable = new Runnable() {

                @Override
                public void run() {
                    // Clearing both switch flags lets a disconnected or unstable message that is
                    // still set show again.
                    clearState(stateToMobile);
                    clearState(stateToWifi);
                    refreshTip();
                }
            };
        }

        /**
         * Disconnected, to mobile and to wifi exclude one another, but unstable is independent.
         * For example, with unstable set, toMobile shows the mobile message for 5 seconds, then
         * the unstable message returns.
         */
        void setState(int state) {
            if (!primed && (state == stateDisconnected || state == stateToMobile)) {
                primed = true;
            } else if (!primed && state == stateToWifi) {
                return;
            }
            stateFlags[stateDisconnected] = stateFlags[stateToMobile] = stateFlags[stateToWifi] = false;
            stateFlags[state] = true;
            refreshTip();
        }

        void clearState(int state) {
            stateFlags[state] = false;
            refreshTip();
        }

        void refreshTip() {
            // A pending hide is cancelled so each new state gets a full 5 seconds. The update is
            // posted to run on the view's message queue.
            removeCallbacks(hideRunnable);
            post(updateTipRunnable);
        }
    }
}
