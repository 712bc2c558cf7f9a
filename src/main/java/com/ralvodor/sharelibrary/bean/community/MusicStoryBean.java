/*
 * The reply's data groups three MusicStory entries, each holding an id, a title, an audio url and
 * a thumbnail.
 */
package com.ralvodor.sharelibrary.bean.community;

import com.ralvodor.sharelibrary.base.BaseBean;

/**
 * The reply of parent_story_info: the story asked for with its previous and next stories.
 */
public class MusicStoryBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public MusicStory prev;
        public MusicStory current;
        public MusicStory next;
    }

    public static class MusicStory {
        public long storyId;
        public String title;
        public String audioUrl;
        public String thumbnail;
    }

    /**
     * The placeholder that stands for "no next story" (id 0).
     */
    public static MusicStory obtainEmptyStory() {
        return new MusicStory();
    }

    /**
     * A null story returns false, so callers must test for null separately; any story with id 0,
     * such as a fresh MusicStory, returns true.
     */
    public static boolean isEmptyStory(MusicStory story) {
        return story != null && story.storyId == 0;
    }
}
