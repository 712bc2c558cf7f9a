package com.ralvodor.module.freecall.activity;

import android.app.Activity;

/**
 * The free call center of the larger program; the "mine" tab only opens it.
 */
public class FreeCallCenterActivity extends Activity {
}
