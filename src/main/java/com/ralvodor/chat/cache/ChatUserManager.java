/*
 * Reads and writes ChatUser rows through a DbUtils instance that the caller supplies. Database
 * errors are logged and swallowed.
 */
package com.ralvodor.chat.cache;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.util.LogUtils;

/**
 * 聊天对象缓存，按 openid 存在应用的数据库里
 */
public class ChatUserManager {

    private final DbUtils db;

    public ChatUserManager(DbUtils db) {
        this.db = db;
    }

    public ChatUser getUser(String userId) {
        try {
            // Returns the first match or null; a DbException also yields null, so callers cannot
            // tell a missing user from a failed query.
            return db.findFirst(Selector.from(ChatUser.class).where("userId", "=", userId));
        } catch (DbException e) {
            LogUtils.error("", e);
            return null;
        }
    }

    public void saveUser(ChatUser user) {
        try {
            // Inserts a new row or updates the one with the same userId; failures are only logged.
            db.saveOrUpdate(user);
        } catch (DbException e) {
            LogUtils.error("", e);
        }
    }
}
