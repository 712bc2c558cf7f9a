/*
 * A plain field-per-key holder for the teacher_restart reply; the flag helpers treat a field as on
 * only when it equals 1, and Data carries the three push switches.
 */
package com.ralvodor.parseBean;

import java.util.Map;

/**
 * teacher_restart 的回复：域名、跳转Scheme、推送开关、上传类型等。
 */
public class ClientRestartParseBean {
    public int errcode;
    public String errmsg;
    /** 服务器时间，秒 */
    public long time;
    public String[] domain;
    public Map<String, String> schemas;
    public String ttf;
    public int checkUpdate;
    public int intelliChat;
    public String version;
    public String imagetype;
    public String videotype;
    public Data data;

    public boolean needCheckUpdate() {
        // Any value other than 1, including a missing field's 0, means no.
        return checkUpdate == 1;
    }

    public boolean needIntelliChat() {
        return intelliChat == 1;
    }

    public boolean useVersion4_0() {
        // A prefix test: "4.0" and "4.12" qualify, while "40.1" and null do not.
        return version != null && version.startsWith("4.");
    }

    public String getImageType() {
        return imagetype;
    }

    public String getVideoType() {
        return videotype;
    }

    public static class Data {
        /** 班级、社区、聊天推送开关，1 为开 */
        public int ca;
        public int sa;
        public int ta;

        public boolean canPushClass() {
            return ca == 1;
        }

        public boolean canPushSocial() {
            return sa == 1;
        }

        public boolean canPushChat() {
            return ta == 1;
        }

        @Override
        public String toString() {
            // Lists the three raw switch values, e.g. Data{ca=1, sa=0, ta=1}.
            return "Data{ca=" + ca + ", sa=" + sa + ", ta=" + ta + "}";
        }
    }
}
