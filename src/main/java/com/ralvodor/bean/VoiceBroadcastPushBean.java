/*
 * Serializable holder of a voice broadcast push's type and url.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 语音播报推送的自定义消息
 */
public class VoiceBroadcastPushBean implements Serializable {
    public String type;
    public String url;
}
