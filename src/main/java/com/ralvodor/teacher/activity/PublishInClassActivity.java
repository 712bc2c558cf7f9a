package com.ralvodor.teacher.activity;

import android.app.Activity;

/**
 * The in-class publish editor of the larger program (extras: checkin, checkinids, draftJson, ...).
 */
public class PublishInClassActivity extends Activity {
}
