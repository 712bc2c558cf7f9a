/*
 * Plain holder of the update reply: download url, latest version, toast text and content.
 */
package com.ralvodor.bean;

/**
 * 版本更新信息（teacher_update 的回复）
 */
public class VersionBean {
    public String url;
    public String latest;
    public String toast;
    public String content;
}
