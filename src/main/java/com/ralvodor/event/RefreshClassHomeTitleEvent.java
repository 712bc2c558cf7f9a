/*
 * Bus event with a new class home title; HomeTabController posts class names.
 */
package com.ralvodor.event;

public class RefreshClassHomeTitleEvent {

    public String title;

    public RefreshClassHomeTitleEvent(String title) {
        this.title = title;
    }
}
