package com.ralvodor.teacher.activity;

import android.app.Activity;

/**
 * 班级消息列表
 */
public class ClassMessageListAct extends Activity {
}
