package com.ralvodor.avatarclip;

import android.app.Activity;

/**
 * The avatar crop screen (data: the image uri; extras aspectX/Y, outputX/Y) of the larger program; the "mine" tab only opens it.
 */
public class ClipImgActivity extends Activity {
}
