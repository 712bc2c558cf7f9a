package com.ralvodor.module.beiliao_point.activity;

import android.app.Activity;

/**
 * The points screen of the larger program; the "mine" tab only opens it.
 */
public class BeiliaoPointActivity extends Activity {
}
