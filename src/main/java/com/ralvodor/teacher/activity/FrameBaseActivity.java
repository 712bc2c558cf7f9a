/*
 * Fixes the set-up order of every screen in four abstract steps, and dismisses registered dialogs
 * when the screen goes away. Subclasses hand each dialog they show to addDialog. onDestroy then
 * closes any that are still showing.
 */
package com.ralvodor.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base screen of the app. onCreate runs loadLayout, findViewById, setListener and processBiz, in
 * this order.
 */
public abstract class FrameBaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be loaded before findViewById can find views, and listeners are set
        // before processBiz runs the screen's work.
        loadLayout();
        findViewById();
        setListener();
        processBiz();
    }

    protected abstract void loadLayout();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void processBiz();

    /**
     * Empty here; callers may invoke it on any screen with any arguments.
     */
    public void refresh(Object... param) {
    }

    /** Dialogs of this screen, dismissed when it is destroyed. */
    private final java.util.List<android.app.Dialog> dialogs = new java.util.ArrayList<>();

    public void addDialog(android.app.Dialog dialog) {
        dialogs.add(dialog);
    }

    @Override
    protected void onDestroy() {
        for (android.app.Dialog dialog : dialogs) {
            // Only dialogs still showing are dismissed, and the list is not cleared.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        super.onDestroy();
    }
}
