/*
 * Colours an activity's status bar: init moves the window from a translucent bar to one whose
 * background the window draws itself. setColor then stores a colour and applies it. init should
 * run first, because on Lollipop and later the colour only shows once the window draws that
 * background.
 */
package com.ralvodor.sharelibrary.ui.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：窗口自己绘制状态栏背景，颜色跟随标题栏。
 */
public class StatusBarHelper {

    private final Activity activity;
    private final ViewGroup rootView;
    /**
     * Starts at 0, which is fully transparent, so calling apply before setColor leaves the bar
     * transparent.
     */
    private int color;

    public StatusBarHelper(Activity activity, ViewGroup rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void apply() {
        // Runs on every version, so the root always keeps room for the status bar, even below
        // Lollipop where no colour is set.
        rootView.setFitsSystemWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public void setColor(int color) {
        this.color = color;
        apply();
    }
}
