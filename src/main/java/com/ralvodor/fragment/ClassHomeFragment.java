/*
 * The class home tab forces a fresh class list request each time it is created, even while another
 * request is pending.
 */
package com.ralvodor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvodor.fragment.tab1.HomeTabController;

/**
 * 班级首页 tab
 */
public class ClassHomeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class home asks for the teacher's kindergartens and classes when it opens.
        HomeTabController.getInstance().refresh(true, false);
    }
}
