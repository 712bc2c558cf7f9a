package com.ralvodor.teacher.activity;

import android.app.Activity;

/**
 * 打开应用奖励领取成功后的引导页
 */
public class NewGuideActivity extends Activity {
}
