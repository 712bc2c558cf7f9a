/*
 * The chat home tab starts a class list load only when no list has loaded yet. It never forces the
 * load, so a request already pending is left to finish.
 */
package com.ralvodor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvodor.fragment.tab1.HomeTabController;

/**
 * 消息首页 tab
 */
public class ChatHomeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the class home: the classes load, so the contacts button finds them.
        if (HomeTabController.getInstance().kindergartens == null) {
            HomeTabController.getInstance().refresh(false, false);
        }
    }
}
