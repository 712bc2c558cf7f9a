/*
 * Fetches the message center float strip data without a loading indicator and flattens the nested
 * response into a NotificationFloatBean for the callback. The response JSON is parsed into the
 * inner Data classes, whose nesting follows the response: data, then the unacknowledged count and
 * a notify object.
 */
package com.ralvodor.notification;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.DataCallback;
import com.ralvodor.sharelibrary.bean.notification.NotificationFloatBean;
import com.ralvodor.util.JsonUtils;

import java.io.Serializable;

/**
 * 消息中心通知浮条数据请求
 */

public class NotificationFloater {

    class Data extends BaseBean implements Serializable{
        public DataBean data;

        class DataBean implements Serializable {
            public int noAckNum;
            public NotifyBean notify;

            public class NotifyBean {
                public String content;
                public String icon;
                public int id;
                public String title;
                public String url;
            }
        }
    }

    public void fetch(int urlRes, final DataCallback<NotificationFloatBean> callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        HttpClient.getInstance().getNotificationFloat(urlRes, params, new HttpCallback() {
            @Override
            public void onSuccess(int tag, String response) {
                Data data = JsonUtils.fromJson(response, Data.class);
                final NotificationFloatBean result = new NotificationFloatBean();
                // Fields are copied in order inside one try, so a missing level stops the copy
                // early: with notify absent, noAckNum is set and the rest keep their defaults;
                // with data absent, the bean stays all default.
                try {
                    result.noAckNum = data.data.noAckNum;
                    result.id = data.data.notify.id;
                    result.title = data.data.notify.title;
                    result.content = data.data.notify.content;
                    result.url = data.data.notify.url;
                    result.icon = data.data.notify.icon;

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The callback gets a bean even when parsing failed, so callers must cope with
                // default fields; only onSuccess is handled here.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
}
