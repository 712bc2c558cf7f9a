/*
 * Contract of a rich editor: insert media by source url, set hint text, read the content back as
 * RichTextBeans, and destroy when done.
 */
package com.ralvodor.community.writepost;

import com.ralvodor.sharelibrary.bean.community.RichTextBean;

import java.util.List;

/**
 * An input that holds text with inserted images and videos.
 */
public interface RichTextInput {
    void insertImage(String sourceUrl);

    void insertVideo(String sourceUrl);

    void destroy();

    void setHintText(CharSequence text);

    List<RichTextBean> getRichTexts();
}
