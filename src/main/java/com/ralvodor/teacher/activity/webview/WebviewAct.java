package com.ralvodor.teacher.activity.webview;

import android.app.Activity;

/**
 * The web page screen (extras weburl, WebViewParm, encoded, hideBar) of the larger program; the "mine" tab only opens it.
 */
public class WebviewAct extends Activity {
}
