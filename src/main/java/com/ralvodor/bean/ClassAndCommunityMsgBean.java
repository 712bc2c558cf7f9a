/*
 * Shape of the class and community push payload. The outer type and url sit above a DataBean with
 * the post and quote ids, and that holds a ContentBean with the content, author and class fields.
 */
package com.ralvodor.bean;

/**
 * 班级/社区推送的自定义消息
 */
public class ClassAndCommunityMsgBean {
    public String type;
    public String url;
    public DataBean data;

    /**
     * Middle level; its field named data is a ContentBean, not another DataBean.
     */
    public static class DataBean {
        public int type;
        public String quoteid;
        public String postid;
        public String createdatetime;
        public ContentBean data;
    }

    public static class ContentBean {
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
        public String quoteid;
        public String plateid;
        public String platename;
        public String channelname;
        public String reply_vpic;
        public String vpic;
        public String video_thum;
    }
}
