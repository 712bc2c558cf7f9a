/*
 * Reply whose data carries the list rows, the send button's link and the selfInit flag, which
 * isSelfInit returns unchanged.
 */
package com.ralvodor.sharelibrary.bean.notification;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

/**
 * Reply of the teacher's notification list.
 */
public class NotificationTeacherBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public List<NotificationListBean> list;
        /** Where the send-notification button leads. */
        public String releaseUrl;
        public boolean selfInit;

        public boolean isSelfInit() {
            return selfInit;
        }
    }
}
