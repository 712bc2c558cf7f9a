/*
 * Decides at home start-up whether to send the user to the Hongying home. The shared static
 * presenter reads the HONGYING_HOME preference and starts this screen when it is true.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;

import base.app.util.PreferenceUtils;

/**
 * 红缨园所老师的主页；主页启动时由 presenter 判断是否跳转。
 */
public class HongyingHomeActivity extends Activity {

    public static final Presenter presenter = new Presenter();

    public static class Presenter {

        /** 偏好 HONGYING_HOME 为 true 时打开红缨主页。 */
        public boolean checkJump(Activity activity) {
            if (PreferenceUtils.getBoolean("HONGYING_HOME", false)) {
                activity.startActivity(new Intent(activity, HongyingHomeActivity.class));
                // true means a start was requested; false means nothing was done.
                return true;
            }
            return false;
        }
    }
}
