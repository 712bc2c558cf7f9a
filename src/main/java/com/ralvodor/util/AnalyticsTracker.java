package com.ralvodor.util;

import android.content.Context;

/**
 * 主页的统计事件。
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void onTabShow(Context context, int tab) {
        UmengUtils.onEvent(context, "main_tab_show_" + tab);
    }

    public void onSlideMenuClick(Context context, int type) {
        UmengUtils.onEvent(context, "main_slide_menu_click_" + type);
    }

    public void onClassChatClick(Context context, int type) {
        UmengUtils.onEvent(context, "main_class_chat_click_" + type);
    }
}
