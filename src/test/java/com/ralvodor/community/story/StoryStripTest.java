package com.ralvodor.community.story;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.story.StoryDisplayView;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StoryStripTest {

    private static MusicStoryBean.MusicStory story(long id, String title) {
        MusicStoryBean.MusicStory s = new MusicStoryBean.MusicStory();
        s.storyId = id;
        s.title = title;
        return s;
    }

    @Test
    public void twoStoriesKeepTheThirdSlotAndOpenTheirLinks() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StoryDisplayView strip = new StoryDisplayView(screen);
        screen.setContentView(strip);
        strip.setStories(Arrays.asList(story(5, "小熊"), story(6, "小猫")));

        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, strip.findViewById(R.id.layout_story2).getVisibility());
        assertEquals(View.INVISIBLE, strip.findViewById(R.id.layout_story3).getVisibility());
        assertEquals("小猫", ((TextView) strip.findViewById(R.id.tv_story_title2)).getText().toString());
        int cover = (DensityUtil.getScreenWidth(screen) - DensityUtil.dip2px(screen, 46)) / 3;
        assertEquals(cover, strip.findViewById(R.id.iv_story_cover3).getLayoutParams().width);

        strip.findViewById(R.id.layout_story1).performClick();
        assertEquals("exampleapp://storydetail?id=5", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(MobclickAgent.getRecords().contains("event:event_main_story_single {storyid=5}"));
        strip.findViewById(R.id.more).performClick();
        assertEquals("exampleapp://storyList", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(MobclickAgent.getRecords().contains("event:event_main_story_more"));

        strip.setStories(Collections.<MusicStoryBean.MusicStory>emptyList());
        assertEquals(View.GONE, strip.getVisibility());
    }
}
