/*
 * Static helper run per message; the conversation is keyed by the sender's id.
 */
package com.ralvodor.chat.message;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * 会话消息：为发送者建立会话，使它出现在会话列表里
 */
public class ChatMessageProcessor {

    public static void saveSession(EMMessage message) {
        EMChatManager.getInstance().getConversation(message.getFrom());
    }
}
