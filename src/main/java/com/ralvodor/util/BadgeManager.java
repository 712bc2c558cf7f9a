package com.ralvodor.util;

import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;

/**
 * 角标刷新：通知主页重新统计未读数（主页设置 tab 角标与应用角标）。
 */
public class BadgeManager {

    private static final BadgeManager instance = new BadgeManager();

    private String currentPage;

    public static BadgeManager getInstance() {
        return instance;
    }

    /** 记录当前显示的 tab 页，如 "2 ChatHomeFragment"。 */
    public void setCurrentPage(String page) {
        currentPage = page;
    }

    public void update(boolean force) {
        LogUtils.debug("badge update, page=" + currentPage + ", force=" + force);
        EventBus.post(new ChatNewMessageEvent());
    }
}
