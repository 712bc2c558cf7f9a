/*
 * Share destinations, where none means the programme is not shared.
 */
package com.ralvodor.livestream.activity.business.utils;

/**
 * Where a live programme is shared before it starts.
 */
public enum LiveStreamShareType {
    none, wechat, quan, qq
}
