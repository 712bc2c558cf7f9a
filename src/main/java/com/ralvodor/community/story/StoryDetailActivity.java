package com.ralvodor.community.story;

import android.app.Activity;

/**
 * The story detail page (link exampleapp://storydetail?id=N, the id as extra "id") of the larger program; the story strip and the playback notification only open it.
 */
public class StoryDetailActivity extends Activity {
}
