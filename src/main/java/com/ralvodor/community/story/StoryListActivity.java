package com.ralvodor.community.story;

import android.app.Activity;

/**
 * The story list page (link exampleapp://storyList) of the larger program; the story strip and the playback notification only open it.
 */
public class StoryListActivity extends Activity {
}
