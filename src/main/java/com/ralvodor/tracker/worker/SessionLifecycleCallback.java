/*
 * Tracks app sessions and activity page views through the Application activity lifecycle. A static
 * counter rises on each start and falls on each stop, and every start asks TrackManager to start a
 * session. When the count returns to zero, the session is ended and events are flushed. Resume and
 * pause report page start and end to TrackManager for annotated activities and for activities that
 * are not a FragmentActivity, while Umeng gets every activity. Stopping or destroying the welcome
 * activity also writes an end time onto the last stored session and finishes it.
 */
package com.ralvodor.tracker.worker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralvodor.tracker.manager.TrackDatabase;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.util.TrackLog;
import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.tracker.trackdata.TrackSession;
import com.ralvodor.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * activity life callback
 */
public class SessionLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities between start and stop. Android starts the next activity before it stops
     * the previous one, so moving between screens goes 1 → 2 → 1, and the count only reaches 0
     * when no activity is started.
     */
    public static int activeCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle data) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeCount++;

        try {
            LogUtils.debug("Sessions", " BLTrackManager.getInstance().onStartSession() send msg ");
            // This is called on every activity start, not only when the count goes from 0 to 1.
            TrackManager.getInstance().onStartSession();

        } catch (Throwable e) {
        }
        TrackLog.log("ActivityLifeCallback", "onActivityStarted---activityName" + activity.getLocalClassName());

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // An annotated activity is reported even if it is a FragmentActivity; an unannotated
        // FragmentActivity is not reported to TrackManager here.
        try {

            // 该activity 带有 TrackPageName 注解
            if (activity != null && activity.getClass().getAnnotation(TrackPageName.class) != null) {
                TrackManager.getInstance().onPageStart(TrackLog.getPageName(activity));
                LogUtils.debug("TrackPageName", "onActivityResumed---activityName" + activity.getClass().getSimpleName());
            } else if (activity != null && !(activity instanceof FragmentActivity)) {

                TrackManager.getInstance().onPageStart(TrackLog.getPageName(activity));
                TrackLog.log("ActivityLifeCallback", "onActivityResumed---activityName" + activity.getClass().getSimpleName());
            }
            MobclickAgent.onPageStart(TrackLog.getPageName(activity)); // 统计页面
            LogUtils.debug("location", "hotfix onActivityResumed=====" + TrackLog.getPageName(activity));

        } catch (Throwable e) {
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Mirrors the branches in onActivityResumed, so each page started there is ended here
        // under the same name.
        try {
            // 该activity 带有 TrackPageName 注解
            if (activity != null && activity.getClass().getAnnotation(TrackPageName.class) != null) {
                TrackManager.getInstance().onPageEnd(TrackLog.getPageName(activity));
                TrackLog.log("TrackPageName", "onActivityPaused---activityName" + activity.getClass().getSimpleName());
            } else if (activity != null && !(activity instanceof FragmentActivity)) {
                TrackManager.getInstance().onPageEnd(TrackLog.getPageName(activity));
                TrackLog.log("ActivityLifeCallback", "onActivityPaused---activityName" + activity.getLocalClassName());
            }
            MobclickAgent.onPageEnd(TrackLog.getPageName(activity)); // 统计时长
            LogUtils.debug("location", "hotfix onActivityPaused=====" + TrackLog.getPageName(activity));
        } catch (Throwable e) {
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The decrement comes before the zero check, so stopping the last activity is seen as a
        // count of 0.
        activeCount--;

        try {
            // A failure while saving is swallowed so that the zero check below still runs.
            saveSessionEnd(activity);
        } catch (Throwable e) {
        }
        TrackLog.log("ActivityLifeCallback", "onActivityStopped---activityName" + activity.getLocalClassName());
        // Zero means no started activity is left, for example after leaving the last screen or
        // sending the app to the background.
        if (activeCount == 0) {
            // 进入停顿状态
            LogUtils.debug("Sessions", "Session----->" + activeCount);

            TrackManager.getInstance().onEndSession();

            TrackManager.getInstance().flushEvents();

        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // For the welcome activity this runs after the save on stop as well, so that session's
            // end time can be written twice.
            saveSessionEnd(activity);
        } catch (Throwable e) {
        }
        TrackLog.log("ActivityLifeCallback", "onActivityDestroyed---activityName" + activity.getLocalClassName());
    }

    /**
     * Acts only when the local class name contains WelcomeActivity. It sets the last stored
     * session's end_time to the current time and saves it, and the finally block calls
     * finishSession even when there is no session or the save throws.
     */
    private void saveSessionEnd(Activity activity) {
        if (activity == null)
            return;

        if (activity.getLocalClassName().contains("WelcomeActivity")) {
            try {
                TrackSession session = TrackDatabase.getInstance().getLastSession();

                if (session != null) {
                    TrackLog.log("Sessions", "callback thread -->" + Thread.currentThread().getName() + "sessions--endtime-->" + session.start_time);
                    session.end_time = TrackLog.currentTime();
                    TrackDatabase.getInstance().saveSession(session);
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug("Session", "callback end Save Tracksession fail db -->" + e.getMessage());
            } finally {
                TrackManager.getInstance().finishSession();
            }
        }

    }

}
