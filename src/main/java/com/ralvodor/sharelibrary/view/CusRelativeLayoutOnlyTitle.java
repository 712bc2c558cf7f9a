/*
 * Inflates the title bar layout into itself as a child and exposes its three text views as public
 * fields, so a screen can set their text, visibility and click handlers.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

/**
 * A layout whose first child is a 48dp title bar (id core_title_bar): a back button on the left
 * (hidden until shown), the title, and an action button on the right (hidden until shown).
 */
public class CusRelativeLayoutOnlyTitle extends RelativeLayout {

    public TextView leftButton;
    public TextView titleView;
    public TextView rightButton;

    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching during the constructor puts the bar ahead of any children declared in XML,
        // which are added after the constructor returns.
        LayoutInflater.from(context).inflate(R.layout.core_layout_title_only, this, true);
        leftButton = (TextView) findViewById(R.id.tv_title_left);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        rightButton = (TextView) findViewById(R.id.tv_title_right);
    }
}
