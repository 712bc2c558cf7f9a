/*
 * Saves a notice message, replacing the user's earlier row for the same noticeid instead of adding
 * a second one. The lookup matches both openId and noticeId. On a hit, the old row's id is copied
 * into the message so that saveOrUpdate overwrites that row; no hit, or an empty noticeid, inserts
 * a new row. Database errors propagate to the caller.
 */
package com.ralvodor.igexin;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.bean.PublicMsgBean;
import com.ralvodor.teacher.TeacherApplication;

/**
 * 通知消息：同一用户同一通知（nt.noticeid）只保留最新的一条
 */
public class NoticeMessageManager {

    private static final NoticeMessageManager instance = new NoticeMessageManager();

    public static NoticeMessageManager getInstance() {
        return instance;
    }

    public void saveNotice(String openId, PublicMsgBean.NtBean nt, PublicMessageBean message) throws DbException {
        DbUtils db = DbUtils.create(TeacherApplication.getInstance());
        message.noticeId = nt.noticeid;
        PublicMessageBean old = TextUtils.isEmpty(nt.noticeid) ? null : db.<PublicMessageBean>findFirst(
                Selector.from(PublicMessageBean.class).where("openId", "=", openId).and("noticeId", "=", nt.noticeid));
        if (old != null) {
            message.id = old.id;
            db.saveOrUpdate(message);
        } else {
            db.save(message);
        }
    }
}
