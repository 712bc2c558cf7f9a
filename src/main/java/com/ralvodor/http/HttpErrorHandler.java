/*
 * Logs every errcode and message as a warning, and shows the message as a toast only when a
 * context is given and the message is non-empty.
 */
package com.ralvodor.http;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.util.LogUtils;
import com.ralvodor.util.ToastUtil;

/**
 * Shows the server's error message of a reply with a non-zero errcode.
 */
public class HttpErrorHandler {

    public static void handleError(Context context, int errcode, String errmsg) {
        LogUtils.warn("errcode=" + errcode + ", errmsg=" + errmsg);
        if (context != null && !TextUtils.isEmpty(errmsg)) {
            ToastUtil.show(context, errmsg);
        }
    }
}
