/*
 * Row of the chat_user table mapped by the xUtils database layer and keyed by userId; only setters
 * are defined here.
 */
package com.ralvodor.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 聊天对象：userId 为 openid，huanxinId 为聊天账号
 */
@Table(name = "chat_user")
public class ChatUser {
    /**
     * Primary key; saveOrUpdate in ChatUserManager updates the existing row with the same userId.
     */
    @Id
    private String userId;
    private String huanxinId;
    private String nick;
    private String headIcon;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHuanxinId(String huanxinId) {
        this.huanxinId = huanxinId;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }
}
