/*
 * Stored row of the public_message table. Its columns repeat the fields of PublicMsgBean,
 * including the mb header card and keywords, in one flat set. A read flag and an owner openId are
 * added.
 */
package com.ralvodor.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 公告/通知/请假消息，isRead 为 1 表示未读
 */
@Table(name = "public_message")
public class PublicMessageBean {
    @Id
    public int id;
    public int isRead;
    public String openId;
    public String noticeId;
    public String urlLink;
    public String type;
    public String cid;
    public int dataType;
    public String name;
    public String photo;
    public String text;
    public String createdatetime;
    public String data;
    public String head_image;
    public String head_text;
    public String url;
    public String tail_text;
    public String content;
    /**
     * A single string column, unlike the list-valued keywords of PublicMsgBean.MbDataBean.
     */
    public String keywords;
    public String image;
    public String text1;
    public String text2;
}
