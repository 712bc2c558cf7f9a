package com.ralvodor.util;

import android.content.Context;
import android.view.View;

import com.ralvodor.teacher.R;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import base.app.util.PreferenceUtils;

/**
 * Unsent in-class publish drafts, kept as JSON per media type ("image" or "video").
 */
public class DraftUtil {

    public static String getDraftJson(String type) {
        return PreferenceUtils.getString("publish_draft_" + type, "");
    }

    /**
     * Asks whether to start a new publish or recover the draft; the dialog closes either way.
     */
    public static void showDraftDialog(Context context, final View.OnClickListener newListener,
                                       final View.OnClickListener recoverListener) {
        DialogConfirmBean bean = new DialogConfirmBean();
        bean.mTitle = context.getString(R.string.tip);
        bean.mContent = context.getString(R.string.draft_recover_tip);
        bean.mOkText = context.getString(R.string.draft_recover);
        bean.mCancelText = context.getString(R.string.draft_new);
        bean.mOnClickBtn = new DialogClickListener() {
            @Override
            public void onClick(View v, int state) {
                (state == 1 ? recoverListener : newListener).onClick(v);
            }
        };
        new ConfirmDialog(context, bean).show();
    }
}
