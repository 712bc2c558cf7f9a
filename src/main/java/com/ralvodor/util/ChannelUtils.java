package com.ralvodor.util;

import android.content.Context;

/**
 * The distribution channel. This build carries no channel of its own, so it is the given one (the
 * manifest's UMENG_CHANNEL).
 */
public class ChannelUtils {

    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel == null ? "" : defaultChannel;
    }
}
