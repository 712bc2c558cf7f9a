package com.ralvodor.teacher.activity;

import android.app.Activity;

/**
 * 班级动态详情，推送打开时 extra "classInfo" 为 CheckinClassBean（checkinid、timelineid）
 */
public class ClassChatDetailActivity extends Activity {
}
