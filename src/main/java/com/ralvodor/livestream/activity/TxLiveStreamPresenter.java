/*
 * Runs the shared device presenter at 1200 kbps and 20 fps, so the monitor flags reports under 600
 * kbps; maximum zoom is 5.
 */
package com.ralvodor.livestream.activity;

import android.content.Context;

/**
 * Presenter of the Tencent push SDK: 1200 kbps, 20 fps, zoom levels 0 to 5.
 */
public class TxLiveStreamPresenter extends DeviceLiveStreamPresenter {

    public TxLiveStreamPresenter(Context context, LiveStreamContracts.LiveStreamView view) {
        super(context, view, 1200, 20, 5);
    }
}
