/*
 * register rebuilds the saved unsent items from preferences in key order and hands them to the
 * listener once, synchronously.
 */
package com.ralvodor.publish;

import android.app.Activity;
import android.text.TextUtils;

import base.app.util.PreferenceUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.constants.PrefKeys;
import com.ralvodor.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 未发表成功的内容：保存在偏好设置里（PUBLISH_COUNT 条，键为前缀加 1..count）。
 */
public class PublishManager {

    public interface Listener {
        void onPublishChanged(List<ChatdetailPublish> list);
    }

    public static ChatdetailPublish parse(String json) {
        if (TextUtils.isEmpty(json)) {
            // Empty or missing text gives null, which register skips.
            return null;
        }
        return JsonUtils.fromJson(json, ChatdetailPublish.class);
    }

    /**
     * 把当前保存的未发表内容交给监听器。
     */
    public static void register(Activity activity, Listener listener) {
        List<ChatdetailPublish> list = new ArrayList<>();
        int count = PreferenceUtils.getInt(PrefKeys.PUBLISH_COUNT, 0);
        for (int i = 1; i <= count; i++) {
            // A missing key reads as empty and is dropped, so the list may be shorter than the
            // stored count, e.g. count 3 with key 2 missing gives two items.
            ChatdetailPublish publish = parse(PreferenceUtils.getString(PrefKeys.PUBLISH_KEY_PREFIX + i, ""));
            if (publish != null) {
                list.add(publish);
            }
        }
        listener.onPublishChanged(list);
    }
}
