/*
 * One row with its header fields, optional key/value item rows, a result badge with status, icon
 * and colour, and the counts ackNum and sendNum.
 */
package com.ralvodor.sharelibrary.bean.notification;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the notification list.
 */
public class NotificationListBean implements Serializable {

    public String id;
    public String title;
    public String createTime;
    public String tag;
    public String icon;
    public String url;
    public int ackNum;
    public int sendNum;
    /** Whether the teacher has confirmed the notification. */
    public boolean confirmed;
    public List<ItemBean> item;
    public NotifyResult notifyResult;

    /**
     * The inverse of confirmed: a row built without setting confirmed keeps Java's default false,
     * so it counts as unconfirmed.
     */
    public boolean isUnconfirmed() {
        return !confirmed;
    }

    public static class ItemBean implements Serializable {
        public String icon;
        public String key;
        public String value;
    }

    public static class NotifyResult implements Serializable {
        public String status;
        public String icon;
        public String color;
    }
}
