package com.ralvodor.module.login.activity;

import android.app.Activity;

/**
 * The login screen (extra is_social) of the larger program; the "mine" tab only opens it.
 */
public class LoginActivity extends Activity {
}
