// Stand-in for the Easemob chat SDK (com.easemob.*): an in-memory conversation with one peer.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat
    }

    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    public EMConversationType getType() {
        // Always Chat here; the SDK also reports group and chat-room conversations.
        return EMConversationType.Chat;
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    synchronized void addReceivedMessage(EMMessage message) {
        messages.add(message);
        unreadMsgCount++;
    }
}
