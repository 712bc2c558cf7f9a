/*
 * Bus event telling class list screens what to redo; HomeTabController.select posts it with both
 * types 0 and closeDrawer true.
 */
package com.ralvodor.fragment.tab1;

/**
 * The class list changed. type 1 restores the title; refreshType 1 leaves the slide list and the
 * drawer alone; closeDrawer closes the drawer after the refresh.
 */
public class ClassListRefreshEvent {

    public int type;
    public int refreshType;
    public boolean closeDrawer;

    public ClassListRefreshEvent(int type, int refreshType, boolean closeDrawer) {
        this.type = type;
        this.refreshType = refreshType;
        this.closeDrawer = closeDrawer;
    }
}
