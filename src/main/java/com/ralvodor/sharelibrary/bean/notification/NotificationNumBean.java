/*
 * Adds a single count, num, to the errcode/errmsg head.
 */
package com.ralvodor.sharelibrary.bean.notification;

import com.ralvodor.sharelibrary.base.BaseBean;

/**
 * Reply of the unread inner-notification count.
 */
public class NotificationNumBean extends BaseBean {

    public int num;
}
