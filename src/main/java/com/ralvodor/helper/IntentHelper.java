/*
 * Opens a link passed to an activity in its intent, and turns an intent into one that returns to
 * the main page.
 */
package com.ralvodor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.sharelibrary.constants.IntentKeys;
import com.ralvodor.util.UrlIntentUtils;

public class IntentHelper {

    /** Opens the link the activity's intent carries (extra IntentKeys.URL), once. */
    public static void handle(Activity activity) {
        Intent intent = activity.getIntent();
        String url = intent == null ? null : intent.getStringExtra(IntentKeys.URL);
        if (!TextUtils.isEmpty(url)) {
            // The extra is removed before the link opens, so a second call on the same intent
            // finds no link and opens nothing.
            intent.removeExtra(IntentKeys.URL);
            UrlIntentUtils.open(activity, url);
        }
    }

    /** Points the intent at the main page, brought to the front instead of started again. */
    public static void toMainPage(Context context, Intent intent) {
        intent.setClass(context, ClassGuideFragmentAty.class);
        // CLEAR_TOP closes the activities above an existing main page, and SINGLE_TOP hands that
        // page the intent instead of creating a new instance. The caller still has to start the
        // intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
