/*
 * Bus event for an arriving chat message; the no-argument constructor leaves event null, as for a
 * push.
 */
package com.ralvodor.event;

import com.easemob.EMNotifierEvent;

/**
 * A new chat message arrived; event is the chat SDK's notification, or null for a push.
 */
public class ChatNewMessageEvent {

    public EMNotifierEvent event;

    public ChatNewMessageEvent() {
    }

    public ChatNewMessageEvent(EMNotifierEvent event) {
        this.event = event;
    }
}
