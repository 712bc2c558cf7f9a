/*
 * Shows up to three stories as a row of square covers with titles under them, plus a more button
 * that opens the story list. setStories is the entry point: a null or empty list hides the whole
 * view, otherwise bindStories makes it visible, sizes the covers to a third of the available width
 * and fills each slot from the first three list entries. Slots without a story turn INVISIBLE, and
 * each filled slot reports a click event with the story id before opening the detail page for that
 * id. initViews runs in every constructor, so the child views exist before setStories uses them.
 */
package com.ralvodor.module.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.router.Route;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.stats.EventTracker;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.UrlIntentUtils;
import com.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class StoryDisplayView extends LinearLayout {
    /**
     * Last list passed to setStories; it is only read back inside setStories.
     */
    List<MusicStoryBean.MusicStory> stories;
    View moreButton;
    ImageView cover1;
    ImageView cover2;
    ImageView cover3;
    TextView title1;
    TextView title2;
    TextView title3;
    private View story1Layout;
    private View story2Layout;
    private View story3Layout;

    public StoryDisplayView(Context context) {
        super(context);
        initViews();
    }

    public StoryDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StoryDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this layout itself, so the children found below are descendants of this
        // view.
        LayoutInflater.from(getContext()).inflate(R.layout.bm_story_layout_diaplay, this);
        moreButton = findViewById(R.id.more);
        cover1 = (ImageView) findViewById(R.id.iv_story_cover1);
        cover2 = (ImageView) findViewById(R.id.iv_story_cover2);
        cover3 = (ImageView) findViewById(R.id.iv_story_cover3);
        title1 = (TextView) findViewById(R.id.tv_story_title1);
        title2 = (TextView) findViewById(R.id.tv_story_title2);
        title3 = (TextView) findViewById(R.id.tv_story_title3);
        story1Layout = findViewById(R.id.layout_story1);
        story2Layout = findViewById(R.id.layout_story2);
        story3Layout = findViewById(R.id.layout_story3);
    }

    /**
     * Entries past the third are ignored. A null or empty list hides the view with GONE, so it
     * takes no space.
     */
    public void setStories(List<MusicStoryBean.MusicStory> stories) {
        this.stories = stories;
        if (this.stories == null || this.stories.isEmpty()) {
            setVisibility(GONE);
        } else {
            bindStories(stories);
        }
    }

    private void bindStories(final List<MusicStoryBean.MusicStory> storyList) {
        final Context context = getContext();
        // Needed because an earlier call with an empty list may have set GONE.
        setVisibility(VISIBLE);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(v.getContext(), R.string.event_main_story_more);
                UrlIntentUtils.open(context, new Route.Builder().page("storyList").build());
            }
        });

        // Picks the first three entries. For a list of two, story3 stays null and the third slot
        // is hidden below.
        MusicStoryBean.MusicStory story1 = null, story2 = null, story3 = null;
        {
            final int size = storyList.size();
            story1 = size < 1 ? null : storyList.get(0);
            story2 = size < 2 ? null : storyList.get(1);
            story3 = size < 3 ? null : storyList.get(2);
        }

        // Width left for three covers: screen width minus 30dp and 16dp. On a 1080px screen at
        // density 3 that is 1080 - 90 - 48 = 942px, so each cover is 314px square.
        int totalWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30) - DensityUtil.dip2px(context, 16);
        int coverWidth = totalWidth / 3;
        // A width under 3px gives 0 by integer division, and then the sizes from the layout are
        // left as they are.
        if (coverWidth != 0) {
            setViewSize(cover1, coverWidth, coverWidth);
            setViewSize(cover2, coverWidth, coverWidth);
            setViewSize(cover3, coverWidth, coverWidth);
            // Titles get the cover width so each lines up with its cover; their height follows the
            // text.
            setViewSize(title1, coverWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            setViewSize(title2, coverWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            setViewSize(title3, coverWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (story1 != null) {
            story1Layout.setVisibility(VISIBLE);
            // Copied to a final local so the click listener keeps this slot's story.
            final MusicStoryBean.MusicStory storyItem = story1;
            ImageLoader.displayImage(context, storyItem.thumbnail, cover1);
            title1.setText(storyItem.title);
            story1Layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportStoryClick(context, storyItem.storyId);
                    UrlIntentUtils.open(context, new Route.Builder().page("storydetail").param("id", String.valueOf(storyItem.storyId)).build());
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so filled slots do not
            // shift.
            story1Layout.setVisibility(INVISIBLE);
        }
        if (story2 != null) {
            story2Layout.setVisibility(VISIBLE);
            final MusicStoryBean.MusicStory storyItem = story2;
            ImageLoader.displayImage(context, storyItem.thumbnail, cover2);
            title2.setText(storyItem.title);
            story2Layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportStoryClick(context, storyItem.storyId);
                    UrlIntentUtils.open(context, new Route.Builder().page("storydetail").param("id", String.valueOf(storyItem.storyId)).build());
                }
            });
        } else {
            story2Layout.setVisibility(INVISIBLE);
        }

        if (story3 != null) {
            story3Layout.setVisibility(VISIBLE);
            final MusicStoryBean.MusicStory storyItem = story3;
            ImageLoader.displayImage(context, storyItem.thumbnail, cover3);
            title3.setText(storyItem.title);
            story3Layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportStoryClick(context, storyItem.storyId);
                    UrlIntentUtils.open(context, new Route.Builder().page("storydetail").param("id", String.valueOf(storyItem.storyId)).build());
                }
            });
        } else {
            story3Layout.setVisibility(INVISIBLE);
        }

    }

    /**
     * Changes the existing layout params in place, so the view must already have params, which
     * inflated children do; setLayoutParams then requests a new layout.
     */
    private void setViewSize(View v, int width, int height) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Sends the single-story click event with the id under the key storyid.
     */
    private void reportStoryClick(Context context, long storyId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("storyid", String.valueOf(storyId));
        EventTracker.onEvent(context, R.string.event_main_story_single, data);
    }
}
