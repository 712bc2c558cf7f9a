/*
 * Shape of the public push payload: an outer type and url over a DataBean. The DataBean's optional
 * dp, mb and nt parts each describe one kind of message.
 */
package com.ralvodor.bean;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * 公告/通知/请假推送的自定义消息
 */
public class PublicMsgBean {
    public String type;
    public String url;
    public DataBean data;

    public static class DataBean {
        public String cid;
        public int type;
        public String name;
        public String photo;
        public String text;
        public String createdatetime;
        public DpBean dp;
        public MbBean mb;
        public NtBean nt;
    }

    public static class DpBean {
        /**
         * A raw Gson JsonElement, so no class fixes its structure and the reader must interpret
         * it.
         */
        public JsonElement data;
    }

    public static class MbBean {
        public String head_image;
        public String head_text;
        public String url;
        public String tail_text;
        public MbDataBean data;
        public HeadCardBean head_card;
    }

    public static class MbDataBean {
        public String content;
        public List<String> keywords;
    }

    public static class HeadCardBean {
        public String image;
        public String text1;
        public String text2;
    }

    /**
     * 通知：同一 noticeid 的推送只保留一条
     */
    public static class NtBean {
        public String noticeid;
    }
}
