package com.ralvodor.teacher.activity;

import android.app.Activity;

/**
 * The class timeline (extras Timeline_Style_Key, checkin) of the larger program; the "mine" tab only opens it.
 */
public class ClassTimelineListActivity extends Activity {
}
