/*
 * Inflates the float's layout into itself once and caches its child views; bind then fills them
 * for one notify and sets what the close button does.
 */
package com.ralvodor.notification.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.teacher.R;

/**
 * 消息中心通知浮条：图标、标题、内容、未确认数和关闭按钮
 */
public class NotificationFloatView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView countView;
    private View closeView;

    public NotificationFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Passing this as root attaches the layout's views to this bar, so findViewById below
        // searches them.
        inflate(context, R.layout.view_notification_float, this);
        // These ids must exist in view_notification_float, or the field stays null and bind fails.
        iconView = (ImageView) findViewById(R.id.iv_float_icon);
        titleView = (TextView) findViewById(R.id.tv_float_title);
        contentView = (TextView) findViewById(R.id.tv_float_content);
        countView = (TextView) findViewById(R.id.tv_float_count);
        closeView = findViewById(R.id.tv_float_close);
    }

    public void bind(String icon, String title, String content, int noAckNum, OnClickListener closeListener) {
        // A notify with no icon, or one that fails to load, keeps the layout's icon.
        ImageLoader.displayWithPlaceholder(getContext(), R.drawable.notification_float_icon,
                R.drawable.notification_float_icon, icon, iconView);
        titleView.setText(title);
        contentView.setText(content);
        // The string resource takes the unacknowledged count as its format argument.
        countView.setText(getResources().getString(R.string.notification_float_count, noAckNum));
        // Each bind replaces the previous close listener; passing null leaves the button with no
        // click action.
        closeView.setOnClickListener(closeListener);
    }
}
