/*
 * Only declares the picker screen and the key under which its result returns the picked paths.
 */
package com.ralvodor.mediathum;

import android.app.Activity;

/**
 * The media picker screen of the larger program. Extras: select_mode (0 images, 1 video),
 * select_image_max, select_video_max; a result carries the picked paths.
 */
public class MediaSelectActivity extends Activity {
    public static final String EXTRA_SELECTED_PATHS = "selected_paths";
}
