/*
 * Checks a post's title and rich-text content, keeps the media URLs registered through addImage
 * and addVideo that still appear in the content, and sends everything in one request. Progress is
 * shown before the request and dismissed in both callbacks, and finishView follows only a
 * successful reply. After onDestroy the view is null, so late replies are dropped.
 */
package com.ralvodor.community.writepost;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.community.R;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.SimpleResponseCallback;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a post and sends its title, topic and content to the backend.
 */
public class WritePostPresenterImpl implements WritePostContract.WritePostPresenter {
    private final Context context;
    private WritePostContract.WritePostView view;
    /**
     * Starts empty, so a post sent before setTopic carries an empty topic.
     */
    private String topic = "";
    /**
     * Holds every URL passed to addImage or addVideo, in call order. This class never removes from
     * it, so media dropped from the content is filtered out at send time instead.
     */
    private final List<String> media = new ArrayList<>();

    public WritePostPresenterImpl(Context context, WritePostContract.WritePostView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void sendPost(String title, List<RichTextBean> richTexts) {
        // title must not be null because it is trimmed first. A title of spaces only counts as
        // empty, though the untrimmed title is what gets sent.
        if (TextUtils.isEmpty(title.trim())) {
            ToastUtil.show(context, R.string.bm_community_write_post_empty_title);
            return;
        }
        if (richTexts == null || richTexts.isEmpty()) {
            ToastUtil.show(context, R.string.bm_community_write_post_empty_content);
            return;
        }
        // Only the media still in the content are sent, in the content's order.
        List<String> sentMedia = new ArrayList<>();
        for (RichTextBean bean : richTexts) {
            // For content [text, image A, image B] where only A was added, sentMedia is [A]. An
            // image that appears twice in the content is listed twice.
            if ((bean.isImage() || bean.isVideo()) && media.contains(bean.content)) {
                sentMedia.add(bean.content);
            }
        }
        view.showProgress();
        RequestParams params = new RequestParams();
        // Failures are reported by the presenter's own toast in the callbacks.
        params.setShowError(false);
        params.put("title", title);
        params.put("topic", topic);
        params.put("content", richTexts);
        params.put("media", sentMedia);
        HttpClient.getInstance().post(R.string.bm_community_post_add, params, new SimpleResponseCallback() {
            @Override
            public void onSuccess(int tag, String body) {
                // onDestroy sets view to null; a reply arriving after that is ignored, toast
                // included.
                if (view == null) {
                    return;
                }
                BaseBean bean = JsonUtils.fromJson(body, BaseBean.class);
                view.dismissProgress();
                // A body that does not parse counts as a failure.
                if (bean != null && bean.isSuccess()) {
                    ToastUtil.show(context, R.string.bm_community_write_post_success);
                    view.finishView();
                } else {
                    ToastUtil.show(context, R.string.bm_community_write_post_failed);
                }
            }

            @Override
            public void onFailure(int tag, Throwable e) {
                if (view == null) {
                    return;
                }
                view.dismissProgress();
                ToastUtil.show(context, R.string.bm_community_write_post_failed);
            }
        });
    }

    @Override
    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public void addImage(String imageUrl) {
        media.add(imageUrl);
    }

    @Override
    public void addVideo(String videoUrl) {
        media.add(videoUrl);
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
