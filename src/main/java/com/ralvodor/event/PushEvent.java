/*
 * Bus event wrapping one push message bean, set by the constructor.
 */
package com.ralvodor.event;

import com.ralvodor.bean.PushMessageBean;

public class PushEvent {

    public PushMessageBean message;

    public PushEvent(PushMessageBean message) {
        this.message = message;
    }
}
