/*
 * Opens a link in whatever app handles VIEW for it; when no app does, the failure is logged and
 * nothing else happens.
 */
package com.ralvodor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebUtils {

    public static void openBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtils.error("no browser for " + url, e);
        }
    }
}
