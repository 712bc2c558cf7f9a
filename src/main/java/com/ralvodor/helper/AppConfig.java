/*
 * Static fields that start-up replies fill and any screen reads. Only versionBean starts non-null;
 * the rest stay null or false until they are set.
 */
package com.ralvodor.helper;

import com.ralvodor.bean.VersionBean;
import com.ralvodor.parseBean.ClientRestartParseBean;

import java.util.Map;

/**
 * Settings the server sends at start (teacher_restart and teacher_update replies).
 */
public class AppConfig {

    public static VersionBean versionBean = new VersionBean();
    public static boolean needIntelliChat;
    public static Map<String, String> schemas;
    public static ClientRestartParseBean.Data restartData;
    public static String[] domains;
}
