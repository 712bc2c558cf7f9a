/*
 * Holds the tracker's state in one instance per process: the open session, the start time of each
 * open page, and a queue of events. Sessions are written to TrackDatabase as they open and close.
 * onPageEnd turns a page's start and end into an event, and track adds other events directly.
 * flushEvents sends the whole queue as one upload together with the TrackCommon snapshot. Every
 * method that touches this state is synchronized on the instance. init must run first, because
 * flushEvents does nothing while context is null.
 */
package com.ralvodor.tracker.manager;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.trackdata.TrackCommon;
import com.ralvodor.tracker.trackdata.TrackSession;
import com.ralvodor.tracker.util.TrackLog;
import com.ralvodor.tracker.worker.TrackerWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sessions, pages and events: events queue up until flushEvents sends them, with the TrackCommon
 * snapshot, to the tracking endpoint.
 */
public class TrackManager {

    private static TrackManager instance;

    private Context context;
    private TrackSession session;
    /**
     * Maps a page name to its start time, one entry per name. A page started twice before it ends
     * keeps its first start time.
     */
    private final Map<String, Long> openPages = new HashMap<>();
    /**
     * Events in the order they were queued. flushEvents empties the queue, and a failed upload
     * puts the batch back in front.
     */
    private final List<Event> events = new ArrayList<>();

    /**
     * One queued record; params is null for page events.
     */
    static class Event {
        String name;
        long in_time;
        long out_time;
        Map<String, String> params;

        Event(String name, long inTime, long outTime, Map<String, String> params) {
            this.name = name;
            this.in_time = inTime;
            this.out_time = outTime;
            this.params = params;
        }
    }

    public static synchronized TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    /** Starts tracking for the app's process, with no session, page or event yet. */
    public synchronized void init(Context context) {
        // The application context is kept, so the tracker holds no reference to the activity it
        // was started from.
        this.context = context.getApplicationContext();
        session = null;
        openPages.clear();
        events.clear();
    }

    Context getContext() {
        return context;
    }

    public TrackerWorker createPageTracker() {
        return new TrackerWorker();
    }

    /** Opens a session row unless one is open. */
    public synchronized void onStartSession() {
        // A second start while a session is open is ignored, so repeated starts do not create
        // extra rows.
        if (session == null) {
            session = new TrackSession();
            session.start_time = TrackLog.currentTime();
            TrackDatabase.getInstance().saveSession(session);
        }
    }

    /** Stamps the open session's end time. */
    public synchronized void onEndSession() {
        if (session != null) {
            // The same session object that was saved at start is saved again, now carrying
            // end_time.
            session.end_time = TrackLog.currentTime();
            TrackDatabase.getInstance().saveSession(session);
            session = null;
        }
    }

    /** The open session is over (its end was stamped elsewhere); the next start opens a new one. */
    public synchronized void finishSession() {
        // Unlike onEndSession, this writes nothing to the database.
        session = null;
    }

    public synchronized void onPageStart(String pageName) {
        if (!openPages.containsKey(pageName)) {
            openPages.put(pageName, TrackLog.currentTime());
        }
    }

    public synchronized void onPageEnd(String pageName) {
        // An end without a matching start is ignored. For example, a start at 1000 and an end at
        // 4000 queue one event with in_time 1000 and out_time 4000.
        Long in = openPages.remove(pageName);
        if (in != null) {
            events.add(new Event(pageName, in, TrackLog.currentTime(), null));
        }
    }

    public synchronized void track(String name, long inTime, long outTime, Map<String, String> params) {
        events.add(new Event(name, inTime, outTime, params));
    }

    /** Sends the queued events; on failure they are queued again. */
    public synchronized void flushEvents() {
        // Nothing is sent before init or when the queue is empty.
        if (context == null || events.isEmpty()) {
            return;
        }
        // The queue is copied and cleared before the request. Events tracked while the upload runs
        // then wait for the next flush and are not sent twice.
        final List<Event> batch = new ArrayList<>(events);
        events.clear();
        RequestParams params = new RequestParams(false);
        params.setShowError(false);
        params.put("common", TrackCommon.getTrackCommon(context));
        params.put("events", batch);
        HttpClient.getInstance().request(R.string.track_upload, params, new HttpCallback() {
            @Override
            public void onFailure(int tag, Throwable e) {
                synchronized (TrackManager.this) {
                    // The failed batch goes back in front of events queued since, so the next
                    // flush keeps the original order. The callback takes the same lock as the
                    // other methods because the queue is shared.
                    events.addAll(0, batch);
                }
                TrackLog.log("TrackManager", "flush failed " + e);
            }
        });
    }
}
