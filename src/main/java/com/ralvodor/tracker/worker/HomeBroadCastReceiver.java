/*
 * Ends the tracking session and flushes events when the system closes dialogs because the Home key
 * or the recent-apps button was pressed. Any other action or reason is ignored.
 */
package com.ralvodor.tracker.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.util.TrackLog;
import com.ralvodor.util.LogUtils;

public class HomeBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// The reason is null when the extra is absent, and the check below then skips tracking.
		String reason = intent.getStringExtra("reason");

		if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			LogUtils.debug("Sessions", "Home 键被长按----->" + intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) + "==reason==" + reason);
			// 短按/长按Home键
			if (reason != null && (reason.equalsIgnoreCase("homekey") || reason.equalsIgnoreCase("recentapps"))) {
				TrackManager.getInstance().onEndSession();
				TrackManager.getInstance().flushEvents();
				TrackLog.log("HomeBroadCastReceiver", "----onReceive----Home 键被长按");
			}
		}

	}

}
