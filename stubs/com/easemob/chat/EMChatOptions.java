// Stand-in for the Easemob chat SDK (com.easemob.*): the chat notifier's options.
package com.easemob.chat;

public class EMChatOptions {

    /**
     * Kept but never read, unlike the SDK's notifier.
     */
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
        this.noticedByVibrate = noticedByVibrate;
    }
}
