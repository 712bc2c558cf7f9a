/*
 * Turns an incoming chat message into a notification that opens the main page on the chat home.
 * Nothing is shown when message notifications are switched off.
 */
package com.ralvodor.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMMessage;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.teacher.TeacherApplication;
import com.ralvodor.util.NotificationUtils;

import easemob.ext.helper.EasemobConnectionHelper;

/**
 * 新聊天消息：消息提醒打开时在通知栏提示，点开进入聊天页
 */
public class ChatMessageHandler {

    /**
     * One id shared by every chat notification this class shows.
     */
    private static final int NOTIFY_ID = 10;
    private static final ChatMessageHandler instance = new ChatMessageHandler();

    public static ChatMessageHandler getInstance() {
        return instance;
    }

    public void handleMessage(EMMessage message) {
        Context context = TeacherApplication.getInstance();
        if (!EasemobConnectionHelper.getInstance(context).isMessageNotify()) {
            return;
        }
        Intent intent = new Intent();
        IntentHelper.toMainPage(context, intent);
        // Tells the main page which screen to open; added after toMainPage has set up the intent.
        intent.putExtra("Class", "ChatHome");
        // The title falls back to the sender id when the message has no hx_nick attribute.
        NotificationUtils.getInstance(context).showNotification(NOTIFY_ID, message.getStringAttribute("hx_nick", message.getFrom()),
                message.getBody(), intent);
    }
}
