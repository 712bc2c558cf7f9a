package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 版本更新信息（teacher_update 的回复）
 */
public class VersionBean implements Serializable {
    public String url;
    public String latest;
    public String toast;
    public String content;
}
