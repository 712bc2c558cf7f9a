/*
 * Reply bean whose data holds what the live screens need: the push url, share and cover links,
 * kindergarten and channel names, and the streaming config. Everything is Serializable down to
 * LiveStreamConfig, so the whole session can be stored as one object.
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;

/**
 * Reply of the programme add request; also the cached live session.
 */
public class LiveStreamCreateBean extends BaseBean implements Serializable {
    public Data data;

    public static class Data implements Serializable {
        public String programmeId;
        public String name;
        public String shareUrl;
        public String coverUrl;
        public String rtmpPushUrl;
        public String kindergartenId;
        public String kindergartenName;
        public String channelName;
        public boolean testChannel;
        public LiveStreamConfig liveStreamConfig;
        // elapsed streaming time and the wall-clock time it was saved at
        public long liveTime;
        public long millisTime;
    }
}
