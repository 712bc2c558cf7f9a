/*
 * A post's content is a sequence of these; type holds one of the three constants.
 */
package com.ralvodor.sharelibrary.bean.community;

/**
 * One part of a post's content: text, an image or a video (content is the text or the media path).
 */
public class RichTextBean {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public int type;
    public String content;

    public RichTextBean(int type, String content) {
        this.type = type;
        this.content = content;
    }

    /**
     * Any type other than the constants counts as neither an image nor a video.
     */
    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }
}
