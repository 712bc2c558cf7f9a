package com.ralvodor.module.changeicon;

import android.app.Activity;

/**
 * 更换应用图标引导页（extra "StyleBean"）
 */
public class ChangeIconGuideActivity extends Activity {
}
