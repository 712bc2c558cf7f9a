package com.ralvodor.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.ralvodor.teacher.R;

public class DialogUtil {

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.http_loading));
        dialog.setCancelable(false);
        return dialog;
    }
}
