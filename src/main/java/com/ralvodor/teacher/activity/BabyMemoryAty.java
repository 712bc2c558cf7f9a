package com.ralvodor.teacher.activity;

import android.app.Activity;

/**
 * The baby memory album (its result 999 carries "lifenum") of the larger program; the "mine" tab only opens it.
 */
public class BabyMemoryAty extends Activity {
}
