package com.ralvodor.teacher.newteacher.livestream;

import android.app.Activity;

/**
 * The end screen of a live programme (the larger program's); gets the LiveStreamEndBean as
 * "INTENT_LIVE_STREAM_END".
 */
public class LiveStreamEndActivity extends Activity {
}
