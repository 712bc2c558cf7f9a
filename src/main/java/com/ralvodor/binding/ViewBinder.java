/*
 * Fluent helper: of wraps a parent view, and setVisible returns the same binder so calls can
 * chain.
 */
package com.ralvodor.binding;

import android.view.View;

/**
 * Sets properties of the views inside one parent view.
 */
public class ViewBinder {

    private final View parent;

    private ViewBinder(View parent) {
        this.parent = parent;
    }

    public static ViewBinder of(View parent) {
        return new ViewBinder(parent);
    }

    public ViewBinder setVisible(int id, boolean visible) {
        // false means GONE, not INVISIBLE, so the view also gives up its layout space.
        parent.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
