/*
 * Reports support-library fragment page views to both Umeng analytics and TrackManager. Resume
 * starts a page and pause ends it, and the other lifecycle callbacks do nothing. Each report is
 * wrapped so that any exception thrown by the analytics calls is swallowed instead of breaking the
 * fragment lifecycle.
 */
package com.ralvodor.tracker.worker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.util.TrackLog;
import com.ralvodor.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class FragmentLifecycleTracker implements FragmentLifecycleCallback {

	@Override
	public void onFragmentCreated(Fragment fragment, Bundle bundle) {

	}

	@Override
	public void onFragmentAttached(Fragment fragment) {
	}

	@Override
	public void onFragmentResumed(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		// Resume and pause both prefer PushMessageHandler.getPageName(), so start and end names
		// match.
		try {
			// A fragment implementing PushMessageHandler supplies its own name; otherwise the
			// simple class name, such as "HomeFragment", is used.
			String pageName = fragment instanceof PushMessageHandler
					? ((PushMessageHandler) fragment).getPageName() : fragment.getClass().getSimpleName();
			MobclickAgent.onPageStart(pageName);
			TrackManager.getInstance().onPageStart(pageName);
		} catch (Throwable tb) {
		}
	}

	@Override
	public void onFragmentPaused(Fragment fragment) {
		try {
			if (fragment != null) {
				String pageName;

				if (fragment instanceof PushMessageHandler) {
					pageName = ((PushMessageHandler) fragment).getPageName();
				} else {
					pageName = fragment.getClass().getSimpleName();
				}

				MobclickAgent.onPageEnd(pageName);
				TrackManager.getInstance().onPageEnd(pageName);
				// The log line is written after both end calls and records the fragment's visible
				// and resumed state and whether the app is in the foreground at pause time.
				TrackLog.log("TrackFragmentLifeCallback", String.format("onFragmentPaused -- %s, %s, %s, %s", pageName, fragment.isVisible(), fragment.isResumed(), AppUtils.isAppForeground(fragment.getContext())));
			}
		} catch (Throwable tb) {

		}
	}

	@Override
	public void onFragmentStopped(Fragment fragment) {
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment, Bundle bundle) {

	}

	@Override
	public void onFragmentDestroyed(Fragment fragment) {
	}
}
