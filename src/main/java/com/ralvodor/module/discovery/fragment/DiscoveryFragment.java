package com.ralvodor.module.discovery.fragment;

import android.support.v4.app.Fragment;

/**
 * 发现 tab
 */
public class DiscoveryFragment extends Fragment {
}
