/*
 * Bus event wrapping one voice broadcast push bean, set by the constructor.
 */
package com.ralvodor.event;

import com.ralvodor.bean.VoiceBroadcastPushBean;

public class VoiceBroadcastEvent {

    public VoiceBroadcastPushBean bean;

    public VoiceBroadcastEvent(VoiceBroadcastPushBean bean) {
        this.bean = bean;
    }
}
