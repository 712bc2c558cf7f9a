// Stand-in for the app backend's "mine" tab and story endpoints: teacher_memberinfo answers the
// member under "memberinfo" whose openid is the caller's (or whose id is the targetid asked for);
// parent_story_info answers the story asked for with its neighbours in the list "stories".
package com.ralvodor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UserEndpoints {

    static void register(BackendServer s) {
        // targetid "0" (or none) means the caller, found by the openid its request carries.
        s.handle("/teacher/memberinfo", (params, data) -> {
            String target = params.has("targetid") ? params.get("targetid").getAsString() : "0";
            String key = "0".equals(target) ? "openid" : "id";
            String value = "0".equals(target) ? (params.has("openid") ? params.get("openid").getAsString() : "") : target;
            for (JsonElement e : list(data, "memberinfo")) {
                JsonObject member = e.getAsJsonObject();
                if (member.has(key) && member.get(key).getAsString().equals(value)) {
                    JsonObject reply = reply(0, "");
                    for (String field : new String[]{"userInfo", "reward", "freecall", "rank"}) {
                        if (member.has(field)) {
                            reply.add(field, member.get(field));
                        }
                    }
                    return reply;
                }
            }
            return reply(1, "用户不存在");
        });
        // prev, current and next are the stories before, at and after storyId in "stories".
        s.handle("/parent/story/info", (params, data) -> {
            long id = params.has("storyId") ? params.get("storyId").getAsLong() : 0;
            JsonArray stories = list(data, "stories");
            for (int i = 0; i < stories.size(); i++) {
                if (stories.get(i).getAsJsonObject().get("storyId").getAsLong() == id) {
                    JsonObject window = new JsonObject();
                    if (i > 0) {
                        window.add("prev", stories.get(i - 1));
                    }
                    window.add("current", stories.get(i));
                    if (i + 1 < stories.size()) {
                        window.add("next", stories.get(i + 1));
                    }
                    JsonObject reply = reply(0, "");
                    reply.add("data", window);
                    return reply;
                }
            }
            return reply(1, "故事不存在");
        });
    }

    private static JsonArray list(JsonObject data, String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject reply(int errcode, String errmsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", errcode);
        reply.addProperty("errmsg", errmsg);
        return reply;
    }
}
