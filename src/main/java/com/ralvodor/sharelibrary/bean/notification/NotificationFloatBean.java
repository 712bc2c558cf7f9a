/*
 * Bean behind the notification float, filled from the reply.
 */
package com.ralvodor.sharelibrary.bean.notification;

import android.text.TextUtils;

/**
 * 消息中心通知浮条
 */
public class NotificationFloatBean {
    public int noAckNum;
    public int id;
    public String title;
    public String content;
    public String url;
    public String icon;

    /**
     * A float shows only for an unacknowledged notify that has an id and a title.
     */
    public boolean valid() {
        // For example, noAckNum 2 and id 7 with an empty title fail, and a null title fails too,
        // since TextUtils.isEmpty treats null as empty.
        return noAckNum > 0 && id > 0 && !TextUtils.isEmpty(title);
    }
}
