/*
 * Callbacks from the streaming overlay's widgets to the screen that hosts them; the screen decides
 * what exit, link, share, zoom, recording changes and preview touches do.
 */
package com.ralvodor.livestream.activity.business.widget;

import android.view.MotionEvent;

import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;

/**
 * What the streaming overlay reports to its screen.
 */
public interface LiveStreamingViewListener {
    void onExitClick();

    void onLinkClick();

    void onShareClick(LiveStreamShareType shareType);

    /**
     * @param scaleValue zoom from 0 to 1
     * @return whether the zoom was applied
     */
    boolean onScale(float scaleValue);

    void onRecordChanged(boolean isRecording);

    void onPreviewTouch(MotionEvent event);
}
