/*
 * Bus event with a numeric type. HomeTabController posts 2 or 3 first, then 4 and then 5.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

/**
 * 切换幼儿园/班级时发给主页面：2、3显示和隐藏未读点，4刷新班级菜单，5重建侧边栏列表
 */
public class KindergartenSwitchEvent {
    public int type;

    public KindergartenSwitchEvent(int type) {
        this.type = type;
    }
}
