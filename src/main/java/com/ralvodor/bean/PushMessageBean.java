package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 推送的系统消息（aps）：data 为 "类型|参数1|参数2"，notify 为 1 时弹出通知。
 */
public class PushMessageBean implements Serializable {
    public String alert;
    public String data;
    public int notify;
    public String blimage;
    public String blcontent;

    /**
     * Only the exact value 1 counts; 0, 2 or any other value means no notification.
     */
    public boolean isNotify() {
        return notify == 1;
    }

    @Override
    public String toString() {
        // blimage and blcontent are left out of the text.
        return "PushMessageBean{alert=" + alert + ", data=" + data + ", notify=" + notify + "}";
    }
}
