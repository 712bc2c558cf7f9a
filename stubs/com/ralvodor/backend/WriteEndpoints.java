// Stand-in for the app backend's community post endpoint: /community/post/add stores the post
// (title, topic, content parts, media, the caller's openid) in the data's list "posts" with the
// next id; a post without a title or content is refused.
package com.ralvodor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class WriteEndpoints {

    static void register(BackendServer s) {
        s.handle("/community/post/add", (params, data) -> {
            String title = params.has("title") ? params.get("title").getAsString().trim() : "";
            JsonArray content = params.has("content") ? params.getAsJsonArray("content") : new JsonArray();
            if (title.isEmpty() || content.size() == 0) {
                return reply(1, "标题和内容不能为空");
            }
            if (!data.has("posts")) {
                data.add("posts", new JsonArray());
            }
            JsonArray posts = data.getAsJsonArray("posts");
            JsonObject post = new JsonObject();
            post.addProperty("id", posts.size() + 1);
            post.addProperty("title", title);
            post.addProperty("topic", params.has("topic") ? params.get("topic").getAsString() : "");
            post.add("content", content);
            post.add("media", params.has("media") ? params.get("media") : new JsonArray());
            post.addProperty("openid", params.has("openid") ? params.get("openid").getAsString() : "");
            posts.add(post);
            JsonObject reply = reply(0, "");
            reply.addProperty("id", posts.size());
            return reply;
        });
    }

    private static JsonObject reply(int errcode, String errmsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", errcode);
        reply.addProperty("errmsg", errmsg);
        return reply;
    }
}
