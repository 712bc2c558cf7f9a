/*
 * Classifies command messages by comparing the body text with fixed action strings. Also reads int
 * attributes with a default of 0.
 */
package com.ralvodor.chat.message;

import com.easemob.chat.EMMessage;

/**
 * 透传（CMD）消息：action "session" 为会话消息，"notify" 为通知消息（属性 notify_id）
 */
public class ChatMessageUtils {

    public static final String ACTION_SESSION = "session";
    public static final String ACTION_NOTIFY = "notify";

    public static boolean needRefreshConversation(EMMessage message) {
        // Only session messages ask for a refresh; notify messages return false.
        return isSessionMessage(message);
    }

    public static boolean isSessionMessage(EMMessage message) {
        return ACTION_SESSION.equals(message.getBody());
    }

    public static boolean isNotifyMessage(EMMessage message) {
        return ACTION_NOTIFY.equals(message.getBody());
    }

    public static int getIntAttribute(EMMessage message, String key) {
        // A missing attribute gives 0, so callers cannot tell it apart from a stored 0.
        return message.getIntAttribute(key, 0);
    }
}
