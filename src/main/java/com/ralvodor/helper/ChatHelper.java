/*
 * Formats unread counts for display and opens the chat user cache.
 */
package com.ralvodor.helper;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.ralvodor.chat.cache.ChatUserManager;

/**
 * 聊天相关的辅助方法。
 */
public class ChatHelper {

    /**
     * 未读数的显示文本：0 及以下为 null（不显示），超过 99 显示 "99+"。
     */
    public static String formatUnreadCount(int count) {
        if (count <= 0) {
            return null;
        }
        // For 5 the text is "5" and for 120 it is "99+", while 99 itself stays "99".
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * 聊天对象缓存，存在应用的数据库里。
     */
    public static ChatUserManager getUserManager(Context context) {
        // A new manager is made on every call.
        return new ChatUserManager(DbUtils.create(context));
    }
}
