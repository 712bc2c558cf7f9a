// Stand-in for the app backend's main-screen endpoints (restart sync, version update, inner
// notification count, push switches, platform update, open-app reward), served from the run's
// data under the keys "restart", "version", "innerNotify", "pushSet", "platformUpdates", "reward".
package com.ralvodor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainEndpoints {

    static void register(BackendServer s) {
        // The restart reply is the "restart" object; every call's "reqs" value is logged in
        // "restartCalls" ("" for none).
        s.handle("/teacher/restart", (params, data) -> {
            JsonObject reply = data.has("restart") ? data.getAsJsonObject("restart").deepCopy() : new JsonObject();
            if (!reply.has("errcode")) {
                reply.addProperty("errcode", 0);
            }
            if (!reply.has("time")) {
                reply.addProperty("time", System.currentTimeMillis() / 1000);
            }
            array(data, "restartCalls").add(params.has("reqs") ? params.get("reqs").getAsString() : "");
            return reply;
        });
        // The "version" object is offered when its versionCode is above the caller's.
        s.handle("/teacher/update", (params, data) -> {
            JsonObject reply = new JsonObject();
            JsonObject version = data.getAsJsonObject("version");
            int current = params.has("versionCode") ? params.get("versionCode").getAsInt() : 0;
            if (version != null && version.has("versionCode") && version.get("versionCode").getAsInt() > current) {
                for (String key : new String[]{"url", "latest", "content", "toast"}) {
                    if (version.has(key)) {
                        reply.add(key, version.get(key));
                    }
                }
            } else {
                reply.addProperty("url", "");
                reply.addProperty("latest", "");
                reply.addProperty("toast", "0");
            }
            return reply;
        });
        // noAckFlag 2 counts the unacknowledged notifications, 1 the acknowledged, else all.
        s.handle("/notify/teacher/countInnerNotify", (params, data) -> {
            String flag = params.has("noAckFlag") ? params.get("noAckFlag").getAsString() : "";
            int num = 0;
            for (JsonElement e : array(data, "innerNotify")) {
                boolean acked = e.getAsJsonObject().has("ack") && e.getAsJsonObject().get("ack").getAsInt() == 1;
                if ("2".equals(flag) ? !acked : "1".equals(flag) ? acked : true) {
                    num++;
                }
            }
            JsonObject reply = ok();
            reply.addProperty("num", num);
            return reply;
        });
        s.handle("/teacher/member/push/set", (params, data) -> {
            JsonObject set = new JsonObject();
            for (String key : new String[]{"ca", "sa", "ta"}) {
                if (params.has(key)) {
                    set.add(key, params.get(key));
                }
            }
            data.add("pushSet", set);
            return ok();
        });
        s.handle("/teacher/member/updatePlatform", (params, data) -> {
            array(data, "platformUpdates").add(params.has("openid") ? params.get("openid").getAsString() : "");
            return ok();
        });
        // "reward": {"delta": n}; each openid gets it once a day, logged in "reward.log".
        s.handle("/teacher/reward/openApp", (params, data) -> {
            JsonObject reward = data.has("reward") ? data.getAsJsonObject("reward") : new JsonObject();
            data.add("reward", reward);
            String key = (params.has("openid") ? params.get("openid").getAsString() : "") + "|"
                    + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JsonArray log = array(reward, "log");
            int delta = 0;
            if (!log.contains(new com.google.gson.JsonPrimitive(key))) {
                log.add(key);
                delta = reward.has("delta") ? reward.get("delta").getAsInt() : 0;
            }
            JsonObject reply = ok();
            reply.addProperty("delta", delta);
            return reply;
        });
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", 0);
        return reply;
    }

    private static JsonArray array(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonArray()) {
            parent.add(key, new JsonArray());
        }
        return parent.getAsJsonArray(key);
    }
}
