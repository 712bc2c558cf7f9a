// Stand-in for the push service SDK (com.igexin.sdk): once initialized by the app, deliver hands a
// payload to the app as the service does, by a broadcast of ACTION_PAYLOAD with the payload bytes.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;

public class PushManager {

    public static final String ACTION_PAYLOAD = "com.igexin.sdk.action.PAYLOAD";
    public static final String EXTRA_PAYLOAD = "payload";

    private static final PushManager instance = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns false when no app has initialized the service, so there is nobody to deliver to.
     */
    public boolean deliver(String payload) {
        Context target;
        synchronized (this) {
            target = context;
        }
        if (target == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_PAYLOAD);
        intent.setPackage(target.getPackageName());
        intent.putExtra(EXTRA_PAYLOAD, payload.getBytes(Charset.forName("UTF-8")));
        target.sendBroadcast(intent);
        return true;
    }
}
