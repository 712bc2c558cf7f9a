/*
 * Fills in the teacher-side hooks of LiveStreamingActivity: which end screen opens, how leaving is
 * confirmed and how shares go out. The three share methods differ only in their SHARE_MEDIA
 * target. All of them pass through one private helper that builds a ShareAction with the title,
 * text, link, image and the caller's listener.
 */
package com.ralvodor.teacher.newteacher.livestream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvodor.livestream.activity.LiveStreamingActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The teacher's streaming screen.
 */
public class LiveStreamingTeacherActivity extends LiveStreamingActivity {

    @Override
    public void gotoLiveEnd(Context context, Bundle bundle) {
        // The bundle from the parent is passed on unchanged, so the end screen gets every extra it
        // holds.
        Intent intent = new Intent(context, LiveStreamEndActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * A short stream is closed at once and not kept; a longer one is kept after the teacher
     * confirms.
     */
    @Override
    public void showExitDialog(boolean confirmNeeded) {
        // Without confirmation, closeLive(false) runs at once. With confirmation, only the
        // dialog's confirm button calls closeLive(true).
        if (!confirmNeeded) {
            closeLive(false);
            return;
        }
        DialogConfirmBean bean = new DialogConfirmBean();
        bean.mContent = getString(R.string.bm_live_stream_streaming_exit_confirm);
        final ConfirmDialog dialog = new ConfirmDialog(this, bean);
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before closeLive, so it is gone before the stream is
                // closed.
                dialog.dismiss();
                closeLive(true);
            }
        });
        dialog.show();
    }

    @Override
    public void shareWechat(String title, String desc, String url, String imgUrl, UMShareListener listener) {
        share(SHARE_MEDIA.WEIXIN, title, desc, url, imgUrl, listener);
    }

    @Override
    public void shareQuan(String title, String desc, String url, String imgUrl, UMShareListener listener) {
        share(SHARE_MEDIA.WEIXIN_CIRCLE, title, desc, url, imgUrl, listener);
    }

    @Override
    public void shareQQ(String title, String desc, String url, String imgUrl, UMShareListener listener) {
        share(SHARE_MEDIA.QQ, title, desc, url, imgUrl, listener);
    }

    /**
     * Builds and sends the share in one chain; the given listener receives the share library's
     * result.
     */
    private void share(SHARE_MEDIA platform, String title, String desc, String url, String imgUrl, UMShareListener listener) {
        new ShareAction(this).setPlatform(platform).withTitle(title).withText(desc)
                .withTargetUrl(url).withImageUrl(imgUrl).setCallback(listener).share();
    }
}
