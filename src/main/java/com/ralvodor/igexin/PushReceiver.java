/*
 * Takes the push payload bytes from the broadcast, decodes them as UTF-8 and passes the text, with
 * a database handle, to PushMessageHandler; a broadcast without a payload is ignored.
 */
package com.ralvodor.igexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;

import java.nio.charset.Charset;

/**
 * 接收推送服务转来的消息，交给 PushMessageHandler
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] payload = intent.getByteArrayExtra(PushManager.EXTRA_PAYLOAD);
        if (payload != null) {
            PushMessageHandler.getInstance().handlePush(context, new String(payload, Charset.forName("UTF-8")), DbUtils.create(context));
        }
    }
}
