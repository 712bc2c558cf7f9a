/*
 * Reply of the open-app reward request: an error code, its message and a delta.
 */
package com.ralvodor.bean;

/**
 * 打开应用奖励（teacher_reward_openApp 的回复）
 */
public class OpenAppBean {
    public int errcode;
    public String errmsg;
    public int delta;
}
