// Stand-in for the Easemob chat SDK (com.easemob.*): events wait until the app says it is ready.
package com.easemob.chat;

public class EMChat {

    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public void setAppInited() {
        EMChatManager.getInstance().onAppInited();
    }
}
