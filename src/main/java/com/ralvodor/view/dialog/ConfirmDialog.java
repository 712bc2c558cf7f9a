/*
 * The constructor inflates the layout and wires both buttons to answer. setConfirmBean, called by
 * the two-argument constructor or later, fills the views. answer reads the bean stored last, so
 * replacing the bean also changes which listener is told.
 */
package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralvodor.teacher.R;

/**
 * A title, a message and confirm/cancel buttons. Each button closes the dialog and tells the
 * bean's listener (1 confirm, 0 cancel), unless the caller sets its own click listener.
 */
public class ConfirmDialog extends Dialog {

    public TextView titleView;
    public TextView contentView;
    public TextView confirmButton;
    public TextView cancelButton;
    private DialogConfirmBean bean;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.core_dialog_confirm);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        confirmButton = (TextView) findViewById(R.id.btn_dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.btn_dialog_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(v, 1);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(v, 0);
            }
        });
    }

    public ConfirmDialog(Context context, DialogConfirmBean bean) {
        this(context);
        setConfirmBean(bean);
    }

    public void setConfirmBean(DialogConfirmBean bean) {
        this.bean = bean;
        // An empty title hides the title row. The text is still set, so a title left over from an
        // earlier bean is cleared.
        titleView.setVisibility(TextUtils.isEmpty(bean.mTitle) ? View.GONE : View.VISIBLE);
        titleView.setText(bean.mTitle);
        contentView.setText(bean.mContent);
        // Empty or null button texts fall back to the dialog_ok and dialog_cancel strings.
        confirmButton.setText(TextUtils.isEmpty(bean.mOkText) ? getContext().getString(R.string.dialog_ok) : bean.mOkText);
        cancelButton.setText(TextUtils.isEmpty(bean.mCancelText) ? getContext().getString(R.string.dialog_cancel) : bean.mCancelText);
        // btnType 1 hides cancel; any other value, including the default 0, shows both buttons.
        cancelButton.setVisibility(bean.btnType == 1 ? View.GONE : View.VISIBLE);
    }

    private void answer(View v, int state) {
        // Dismissing before the callback means the dialog is already closed when the listener
        // runs; with no bean or no listener, the press only closes it.
        dismiss();
        if (bean != null && bean.mOnClickBtn != null) {
            bean.mOnClickBtn.onClick(v, state);
        }
    }
}
