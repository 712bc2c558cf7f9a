/*
 * Stored row of the class_community_message table. Its columns repeat the fields of
 * ClassAndCommunityMsgBean's three nested levels in one flat set, plus a read flag and an owner
 * openId.
 */
package com.ralvodor.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级/社区消息，isRead 为 1 表示未读
 */
@Table(name = "class_community_message")
public class ClassAndCommunityMessageBean {
    /**
     * Integer primary key of the xUtils table mapping.
     */
    @Id
    public int id;
    public int isRead;
    public String openId;
    public String url;
    public String type;
    /**
     * An int column, kept separate from the string type column.
     */
    public int dataType;
    public String quoteid;
    public String postid;
    public String createdatetime;
    public String timelineid;
    public String content;
    public String photo;
    public String nick;
    public String floor;
    public String classname;
    public String memberid;
    public String mobile;
    public String roleid;
    public String style;
    public String replyid;
    public String quotecontent;
    public String classid;
    public String replyquoteid;
    public String plateid;
    public String platename;
    public String channelname;
    public String reply_vpic;
    public String vpic;
    public String video_thum;
}
