/*
 * Lets screens call the pull-to-refresh and load-more switches on a list that otherwise behaves
 * exactly like ExpandableListView.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with switches for pull-to-refresh and load-more. The app only switches both
 * off, so this form has no pull header or footer and the switches leave the list as it is.
 */
public class XExpandableListView extends ExpandableListView {

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both switches accept any value and keep no state.
     */
    public void setPullRefreshEnable(boolean enable) {
    }

    public void setPullLoadEnable(boolean enable) {
    }
}
