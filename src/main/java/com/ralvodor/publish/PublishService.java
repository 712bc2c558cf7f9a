/*
 * A started-only service: onBind returns null, so nothing can bind to it.
 */
package com.ralvodor.publish;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台发表服务；退出应用时由主页停止。
 */
public class PublishService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
