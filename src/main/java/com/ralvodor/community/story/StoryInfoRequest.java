package com.ralvodor.community.story;

import com.ralvodor.community.R;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.ResponseCallback;

public class StoryInfoRequest implements StoryApi.StoryInfoCallback {

    @Override
    public void requestStoryInfo(long storyId, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("storyId", storyId);
        params.setSign(true);
        HttpClient.getInstance().post(R.string.parent_story_info, params, callback);
    }
}
