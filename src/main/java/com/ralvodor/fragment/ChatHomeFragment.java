package com.ralvodor.fragment;

import android.support.v4.app.Fragment;

/**
 * 消息首页 tab
 */
public class ChatHomeFragment extends Fragment {
}
