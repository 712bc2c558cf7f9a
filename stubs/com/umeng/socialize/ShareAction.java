// Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize.ShareAction): no third-party
// app is opened; share() records the share and answers the listener with onStart then onResult.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private static final List<String> shared = new ArrayList<>();

    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private String imageUrl;
    private UMShareListener listener;

    /**
     * The activity is ignored here, while the Umeng class uses it to open the platform's app.
     */
    public ShareAction(Activity activity) {
    }

    /** The shares so far, "platform|title|text|url|image". */
    public static synchronized List<String> getShared() {
        return new ArrayList<>(shared);
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        synchronized (ShareAction.class) {
            shared.add(platform + "|" + title + "|" + text + "|" + targetUrl + "|" + imageUrl);
        }
        // Both callbacks fire at once on this thread, and onError and onCancel never come here.
        if (listener != null) {
            listener.onStart(platform);
            listener.onResult(platform);
        }
    }
}
