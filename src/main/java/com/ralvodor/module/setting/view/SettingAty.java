package com.ralvodor.module.setting.view;

import android.app.Activity;

/**
 * The system settings screen of the larger program; the "mine" tab only opens it.
 */
public class SettingAty extends Activity {
}
