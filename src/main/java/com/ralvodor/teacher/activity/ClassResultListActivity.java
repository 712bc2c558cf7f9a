package com.ralvodor.teacher.activity;

import android.app.Activity;

/**
 * 班级考勤结果列表，推送打开时 extra "classInfo" 为 CheckinClassBean（checkinid、kindergartenid）
 */
public class ClassResultListActivity extends Activity {
}
