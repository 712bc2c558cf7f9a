package com.ralvodor.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ralvodor.bean.VersionBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.WebUtils;

/**
 * 版本更新对话框：显示新版本号与说明，"立即更新"在浏览器打开下载地址。创建即显示。
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(final Activity activity, final VersionBean versionBean) {
        super(activity);
        String title = activity.getString(R.string.update_title);
        if (!TextUtils.isEmpty(versionBean.latest)) {
            title = title + " " + versionBean.latest;
        }
        setTitle(title);
        setMessage(versionBean.content);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.update_now), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebUtils.openBrowser(activity, versionBean.url);
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.update_later), (OnClickListener) null);
        show();
    }
}
