/*
 * Pairs the write-post screen with its presenter. The presenter checks and sends a post, drives
 * the screen's progress display, and closes the screen once the server accepts the post.
 */
package com.ralvodor.community.writepost;

import com.ralvodor.sharelibrary.bean.community.RichTextBean;

import java.util.List;

/**
 * The write-post screen and its presenter.
 */
public interface WritePostContract {

    interface WritePostView {
        void showProgress();

        void dismissProgress();

        void finishView();
    }

    interface WritePostPresenter {
        void sendPost(String title, List<RichTextBean> richTexts);

        void setTopic(String topic);

        void addImage(String imageUrl);

        void addVideo(String videoUrl);

        void onDestroy();
    }
}
