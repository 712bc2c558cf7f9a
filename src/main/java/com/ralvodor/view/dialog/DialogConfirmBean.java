/*
 * Plain holder read by ConfirmDialog.setConfirmBean. build starts an empty bean, and each setter
 * returns the same instance so calls chain, for example
 * build().setmContent(text).setmOnClickBtn(listener).
 */
package com.ralvodor.view.dialog;

/**
 * What a ConfirmDialog shows. btnType 1 shows the confirm button only.
 */
public class DialogConfirmBean {

    /**
     * mTitle and btnType have no chaining setter and are assigned directly; left as null and 0,
     * they hide the title and show both buttons.
     */
    public String mTitle;
    public String mContent;
    public String mOkText;
    public String mCancelText;
    public int btnType;
    public DialogClickListener mOnClickBtn;

    public static DialogConfirmBean build() {
        return new DialogConfirmBean();
    }

    public DialogConfirmBean setmContent(String content) {
        this.mContent = content;
        return this;
    }

    public DialogConfirmBean setmOkText(String okText) {
        this.mOkText = okText;
        return this;
    }

    public DialogConfirmBean setmCancelText(String cancelText) {
        this.mCancelText = cancelText;
        return this;
    }

    public DialogConfirmBean setmOnClickBtn(DialogClickListener listener) {
        this.mOnClickBtn = listener;
        return this;
    }
}
