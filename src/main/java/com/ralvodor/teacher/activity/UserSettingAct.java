package com.ralvodor.teacher.activity;

import android.app.Activity;

/**
 * The profile editor (extra "infoBean"; its result 1002 carries the edited bean) of the larger program; the "mine" tab only opens it.
 */
public class UserSettingAct extends Activity {
}
