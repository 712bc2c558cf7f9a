/*
 * Starts the push SDK on each call, passing the application context rather than the caller's.
 */
package com.ralvodor.igexin;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 连接推送服务；推送的消息由 PushReceiver 收到
 */
public class PushRegistrar {

    public static void init(Context context) {
        PushManager.getInstance().initialize(context.getApplicationContext());
    }
}
