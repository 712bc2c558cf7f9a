package com.ralvodor.notification;

import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.ResponseCallback;
import com.windin.notification.R;

/**
 * Builds request parameters for the parent and teacher list endpoints; the string resource selects
 * the endpoint.
 */
public class NotificationModelImpl implements NotificationContract.NotificationModel {

    @Override
    public void requestNotifyList(String lastId, int templateType, int noAckFlag, int pageNo,
            int pageSize, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.setDefaultParams(true);
        if (lastId != null) {
            params.put("id", lastId);
        }
        if (templateType != -1) {
            params.put("templateType", templateType);
        }
        params.put("noAckFlag", noAckFlag);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpClient.getInstance().request(R.string.notify_parent_list, params, callback);
    }

    @Override
    public void requestTeacherNotifyList(String lastId, int listType, String kid, String classId,
            boolean inner, int noAckFlag, int pageNo, int pageSize,
            ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.setDefaultParams(true);
        // listType travels under the key "ad".
        params.put("ad", listType);
        params.put("kid", kid);
        // For inner notifications classId is dropped even when given.
        if (inner) {
            params.put("isInnerNotify", 1);
        } else {
            params.put("isInnerNotify", 0);
            if (classId != null) {
                params.put("classId", classId);
            }
        }
        if (lastId != null) {
            params.put("id", lastId);
        }
        // noAckFlag, pageNo and pageSize are always sent, whatever their values.
        params.put("noAckFlag", noAckFlag);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpClient.getInstance().request(R.string.notify_teacher_list, params, callback);
    }
}
