// Stand-in for the Easemob chat SDK (com.easemob.*): in-memory conversations and event listeners.
// receiveMessage is the one entry point a run or a test uses to deliver an incoming message;
// messages received before EMChat.setAppInited wait and are delivered then.
package com.easemob.chat;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private static EMChatManager instance = new EMChatManager();

    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
    private final List<EMMessage> waiting = new ArrayList<EMMessage>();
    private EMChatOptions chatOptions = new EMChatOptions();
    private boolean appInited;

    public static synchronized EMChatManager getInstance() {
        return instance;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void setChatOptions(EMChatOptions options) {
        chatOptions = options;
    }

    public void registerEventListener(EMEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName);
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    public synchronized List<EMConversation> getConversationsByType(EMConversation.EMConversationType type) {
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getType() == type) {
                list.add(conversation);
            }
        }
        return list;
    }

    /** As in a new process: no conversations, listeners or waiting messages (a test starts with it). */
    public static synchronized void reset() {
        instance = new EMChatManager();
    }

    public void receiveMessage(EMMessage message) {
        synchronized (this) {
            if (!appInited) {
                waiting.add(message);
                return;
            }
        }
        EMNotifierEvent.Event event = EMNotifierEvent.Event.EventNewCMDMessage;
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.getFrom()).addReceivedMessage(message);
            event = EMNotifierEvent.Event.EventNewMessage;
        }
        for (EMEventListener listener : listeners) {
            listener.onEvent(new EMNotifierEvent(event, message));
        }
    }

    void onAppInited() {
        List<EMMessage> messages;
        synchronized (this) {
            appInited = true;
            messages = new ArrayList<EMMessage>(waiting);
            waiting.clear();
        }
        for (EMMessage message : messages) {
            receiveMessage(message);
        }
    }
}
