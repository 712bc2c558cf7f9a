/*
 * Runs the shared device presenter with this SDK's profile: an 800 kbps target, 25 fps and a
 * maximum zoom level of 10.
 */
package com.ralvodor.livestream.activity;

import android.content.Context;

/**
 * Presenter of the Qiniu push SDK: 800 kbps, 25 fps, zoom levels 0 to 10.
 */
public class QiniuLiveStreamPresenter extends DeviceLiveStreamPresenter {

    public QiniuLiveStreamPresenter(Context context, LiveStreamContracts.LiveStreamView view) {
        super(context, view, 800, 25, 10);
    }
}
