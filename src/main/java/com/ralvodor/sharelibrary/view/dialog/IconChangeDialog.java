/*
 * Builds a dialog with an icon, a tip and one confirm button. Callers fill a Builder, and build()
 * passes it to the private constructor. The constructor inflates dialog_icon_change and copies
 * each Builder value into its view. display() then shows the dialog, and the confirm button runs
 * the optional callback before dismissing it.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.teacher.R;

/**
 * 更换应用图标对话框：图标、提示与一个确认按钮，点按钮回调后关闭。
 */
public class IconChangeDialog extends Dialog {

    public interface ClickCallback {
        void onClick();
    }

    /**
     * Only Builder reaches this constructor. Any value never set on the Builder arrives as 0 or
     * null.
     */
    private IconChangeDialog(Builder builder) {
        super(builder.context);
        setContentView(R.layout.dialog_icon_change);
        ImageView icon = (ImageView) findViewById(R.id.iv_icon_change_icon);
        icon.setImageResource(builder.icon);
        icon.setBackgroundResource(builder.background);
        ((TextView) findViewById(R.id.tv_icon_change_tip)).setText(builder.tip);
        TextView button = (TextView) findViewById(R.id.btn_icon_change_confirm);
        button.setText(builder.buttonText);
        // Copied to a final local so the anonymous listener can read it. A later
        // setOnConfirmListener call on the Builder does not reach a dialog that has already been
        // built.
        final ClickCallback callback = builder.callback;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the button then only closes the dialog.
                if (callback != null) {
                    callback.onClick();
                }
                // Dismissal comes after the callback, so the callback runs while the dialog is
                // still showing.
                dismiss();
            }
        });
    }

    public void display() {
        show();
    }

    /**
     * Collects the settings, and each setter returns the Builder for chaining. build() may be
     * called more than once, and each call makes a new dialog from the current values.
     */
    public static class Builder {
        private final Context context;
        private int icon;
        private int background;
        private String tip;
        private String buttonText;
        private ClickCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setBackground(int background) {
            this.background = background;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setOnConfirmListener(ClickCallback callback) {
            this.callback = callback;
            return this;
        }

        public IconChangeDialog build() {
            return new IconChangeDialog(this);
        }
    }
}
