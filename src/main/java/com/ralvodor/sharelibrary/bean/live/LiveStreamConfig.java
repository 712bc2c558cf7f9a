/*
 * All three values are plain strings, and none of them is checked or parsed here.
 */
package com.ralvodor.sharelibrary.bean.live;

import java.io.Serializable;

/**
 * Streaming settings of a kindergarten: which push SDK to use ("2" for Tencent, else Qiniu) and
 * the colours of the live screens.
 */
public class LiveStreamConfig implements Serializable {
    public String liveSDK;
    public String mainColor;
    public String mainTextColor;
}
