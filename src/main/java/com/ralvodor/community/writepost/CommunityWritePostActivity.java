/*
 * Subclass of WritePostsActivity that supplies media picking. pickImages and pickVideo launch
 * MediaSelectActivity with a mode and a limit. onActivityResult passes each returned path to
 * onImagePicked or onVideoPicked, along with the batch size and the path's index. initData also
 * applies an optional topic from the intent.
 */
package com.ralvodor.community.writepost;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.mediathum.MediaSelectActivity;

import java.util.ArrayList;

/**
 * The write-post screen: picks media with MediaSelectActivity. The intent's "topic" is the
 * post's topic.
 */
public class CommunityWritePostActivity extends WritePostsActivity {
    /**
     * Request codes tell onActivityResult which picker returned.
     */
    private static final int REQUEST_IMAGES = 1;
    private static final int REQUEST_VIDEO = 2;

    @Override
    protected void initData() {
        // Runs the base setup before applying the topic.
        super.initData();
        String topic = getIntent().getStringExtra("topic");
        if (topic != null) {
            onTopicChanged(topic);
        }
    }

    @Override
    protected void pickImages(int imageLimit) {
        Intent intent = new Intent(this, MediaSelectActivity.class);
        // Mode 0 with an image maximum picks images; mode 1 picks videos.
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", imageLimit);
        startActivityForResult(intent, REQUEST_IMAGES);
    }

    @Override
    protected void pickVideo() {
        Intent intent = new Intent(this, MediaSelectActivity.class);
        intent.putExtra("select_mode", 1);
        // At most one video per pick.
        intent.putExtra("select_video_max", 1);
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called first so the base class still sees every result, including ones this class
        // ignores.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and empty results end here without any callback.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(MediaSelectActivity.EXTRA_SELECTED_PATHS);
        if (paths == null) {
            return;
        }
        for (int i = 0; i < paths.size(); i++) {
            if (requestCode == REQUEST_IMAGES) {
                // Each call gets the path, the batch size and its index; e.g. three images give
                // (p0,3,0), (p1,3,1), (p2,3,2).
                onImagePicked(paths.get(i), paths.size(), i);
            } else if (requestCode == REQUEST_VIDEO) {
                onVideoPicked(paths.get(i), paths.size(), i);
            }
        }
    }
}
