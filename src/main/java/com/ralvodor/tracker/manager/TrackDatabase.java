/*
 * Wraps an xUtils DbUtils for the tracker's session rows. getInstance builds it on the context
 * that TrackManager holds, and rebuilds it when that context changes. getLastSession reads the row
 * with the highest id, and saveSession inserts or updates a row.
 */
package com.ralvodor.tracker.manager;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ralvodor.tracker.trackdata.TrackSession;
import com.ralvodor.tracker.util.TrackLog;

/**
 * The tracker's session rows, in the app's database.
 */
public class TrackDatabase {

    private static TrackDatabase instance;

    private final Context context;
    private final DbUtils db;

    private TrackDatabase(Context context) {
        this.context = context;
        db = DbUtils.create(context);
    }

    /** The database of the context TrackManager was started with. */
    public static synchronized TrackDatabase getInstance() {
        Context context = TrackManager.getInstance().getContext();
        // The context is compared by identity. After TrackManager.init is called with another
        // context, the next call opens a new DbUtils.
        if (instance == null || instance.context != context) {
            instance = new TrackDatabase(context);
        }
        return instance;
    }

    public TrackSession getLastSession() throws DbException {
        // orderBy with true sorts by id descending, so findFirst returns the newest row.
        return db.findFirst(Selector.from(TrackSession.class).orderBy("id", true));
    }

    public void saveSession(TrackSession session) {
        try {
            db.saveOrUpdate(session);
        } catch (DbException e) {
            TrackLog.log("TrackDatabase", "save session failed " + e);
        }
    }
}
