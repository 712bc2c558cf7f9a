/*
 * Only declares the editor screen and the intent key its publish bean travels under.
 */
package com.ralvodor.module.kuaixin;

import android.app.Activity;

/**
 * The article (kuaixin) editor of the larger program; its extra is the KuaixinPublishBean.
 */
public class KuaixinEditActivity extends Activity {
    public static final String EXTRA_PUBLISHBEAN = "publish_bean";
}
