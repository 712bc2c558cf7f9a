/*
 * Records per-user push data in the app database and counts it, with each method opening a
 * database handle through DbUtils.create. Database errors are logged and swallowed: a save then
 * does nothing more, and a count reports 0.
 */
package com.ralvodor.igexin;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.teacher.TeacherApplication;
import com.ralvodor.util.LogUtils;

/**
 * 未读的推送消息：聊天通知的 id 与未读的公告消息，存在应用的数据库里
 */
public class PushStore {

    private static final PushStore instance = new PushStore();

    public static PushStore getInstance() {
        return instance;
    }

    private DbUtils db() {
        return DbUtils.create(TeacherApplication.getInstance());
    }

    /**
     * 同一用户的同一通知 id 只记一次
     */
    public void saveNotifyId(String openId, int notifyId) {
        try {
            DbUtils db = db();
            // Counts the rows with this openId and notifyId first, so a repeated id for the same
            // user adds nothing.
            if (db.count(Selector.from(NotifyId.class).where("openId", "=", openId).and("notifyId", "=", notifyId)) == 0) {
                NotifyId row = new NotifyId();
                row.openId = openId;
                row.notifyId = notifyId;
                db.save(row);
            }
        } catch (DbException e) {
            LogUtils.error("", e);
        }
    }

    public int getNotifyUnreadCount(String openId) {
        try {
            // Counts the stored NotifyId rows for the user, one per distinct notifyId, and narrows
            // the long result to int.
            return (int) db().count(Selector.from(NotifyId.class).where("openId", "=", openId));
        } catch (DbException e) {
            LogUtils.error("", e);
            return 0;
        }
    }

    public int getPublicUnreadCount(String openId) {
        try {
            // Counts the user's PublicMessageBean rows whose isRead column equals 1.
            return (int) db().count(Selector.from(PublicMessageBean.class).where("openId", "=", openId).and("isRead", "=", 1));
        } catch (DbException e) {
            LogUtils.error("", e);
            return 0;
        }
    }

    /**
     * One row per recorded notification id, keyed by an auto id.
     */
    @Table(name = "push_notify_id")
    static class NotifyId {
        @Id
        int id;
        String openId;
        int notifyId;
    }
}
