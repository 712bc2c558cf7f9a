package com.ralvodor.bean;

import java.util.List;

/**
 * A saved, unsent in-class publish (DraftUtil keeps it as JSON).
 */
public class PublishInClassDraftBean {
    public String content;
    public List<String> mediaPaths;

    /**
     * True when there is non-blank text or at least one media path; e.g. content "  " with no
     * paths is not a draft.
     */
    public boolean hasDraftData() {
        return (content != null && !content.trim().isEmpty()) || (mediaPaths != null && !mediaPaths.isEmpty());
    }
}
