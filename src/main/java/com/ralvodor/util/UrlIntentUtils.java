/*
 * Builds and starts intents from link strings. createIntent picks the target from the scheme, and
 * every open variant ends in open(Context, String). That method starts the intent without the
 * new-task flag and turns a missing handler into a logged false.
 */
package com.ralvodor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvodor.router.Route;
import com.ralvodor.sharelibrary.constants.IntentKeys;
import com.ralvodor.teacher.activity.webview.WebviewAct;

/**
 * Turns links into intents: a web link (http/https) opens WebviewAct with it as "weburl"; an app
 * link (exampleapp://page?key=value) becomes a VIEW intent for this app, whose declared activity
 * for that page handles it, with the query values as string extras.
 */
public class UrlIntentUtils {

    public static Intent createIntent(Context context, String url, boolean newTask, String source) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Intent intent;
        // Only http and https go to WebviewAct. A link with no scheme has a null scheme and falls
        // to the app-link branch.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            intent = new Intent(context, WebviewAct.class);
            intent.putExtra("weburl", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(context.getPackageName());
            // Opaque links such as mailto:x have no query to read, and asking an opaque Uri for
            // query names throws, so they get no extras.
            if (uri.isHierarchical()) {
                for (String key : uri.getQueryParameterNames()) {
                    intent.putExtra(key, uri.getQueryParameter(key));
                }
            }
        }
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra(IntentKeys.SOURCE, source);
        }
        // Android requires the new-task flag when an activity is started from a context that is
        // not an activity.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getIntent(Context context, String url, boolean newTask, String source) {
        return createIntent(context, url, newTask, source);
    }

    /** Opens the link; an empty link or one no screen handles is only logged. */
    public static boolean open(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only ActivityNotFoundException is caught; an app link whose page no activity declares
        // ends here.
        try {
            context.startActivity(createIntent(context, url, false, null));
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.error("no screen for " + url, e);
            return false;
        }
    }

    public static boolean open(Context context, Route route) {
        return open(context, route.toUri());
    }

    public static boolean openUrl(Context context, String url) {
        return open(context, url);
    }
}
