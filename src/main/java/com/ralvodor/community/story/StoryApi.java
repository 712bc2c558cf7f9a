package com.ralvodor.community.story;

import com.ralvodor.http.ResponseCallback;

public interface StoryApi {
    /**
     * Fetches one story's details. StoryPlayer uses StoryInfoRequest by default.
     */
    interface StoryInfoCallback {
        void requestStoryInfo(long storyId, ResponseCallback callback);
    }

    interface StoryCallbackMarker {

    }
}
