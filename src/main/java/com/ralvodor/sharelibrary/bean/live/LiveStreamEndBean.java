/*
 * Serializable down to Data, so the whole reply can travel to the end screen; data carries the
 * share link, title and text for that screen.
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;

/**
 * Reply of the programme close request, handed to the end screen.
 */
public class LiveStreamEndBean extends BaseBean implements Serializable {
    public Data data;

    public static class Data implements Serializable {
        public String programmeId;
        public String shareUrl;
        public boolean testChannel;
        public String shareTitle;
        public String shareContent;
    }
}
