// Stand-in for the app backend's live TV endpoints (channel list, programme add, push parameters,
// programme close), served from the run's data under the key "live":
// {"tvs": [{"id", "kindergartenId", "name", "cover", "mobile"}], "programmes": [...]}.
package com.ralvodor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LiveEndpoints {

    static void register(BackendServer s) {
        // The kindergarten's channels; a mobile request gets only those open to phones
        // ("mobile" is true unless set false).
        s.handle("/teacher/tv/list", (params, data) -> {
            String kindergartenId = string(params, "kindergartenId");
            boolean mobile = params.has("mobile") && params.get("mobile").getAsInt() == 1;
            JsonArray list = new JsonArray();
            for (JsonElement e : array(live(data), "tvs")) {
                JsonObject tv = e.getAsJsonObject();
                if (kindergartenId.equals(string(tv, "kindergartenId"))
                        && (!mobile || !tv.has("mobile") || tv.get("mobile").getAsBoolean())) {
                    list.add(tv);
                }
            }
            JsonObject reply = reply(0, null);
            reply.add("data", list);
            return reply;
        });
        // Creates a programme on a channel; programme ids count up from 1.
        s.handle("/teacher/tv/programme/add", (params, data) -> {
            JsonObject tv = null;
            for (JsonElement e : array(live(data), "tvs")) {
                if (e.getAsJsonObject().get("id").getAsInt() == params.get("tvId").getAsInt()) {
                    tv = e.getAsJsonObject();
                }
            }
            String name = string(params, "name");
            if (tv == null || name.trim().isEmpty()) {
                return reply(1, tv == null ? "频道不存在" : "节目名称不能为空");
            }
            JsonObject live = live(data);
            int id = live.has("lastProgrammeId") ? live.get("lastProgrammeId").getAsInt() + 1 : 1;
            live.addProperty("lastProgrammeId", id);
            JsonObject programme = new JsonObject();
            programme.addProperty("programmeId", String.valueOf(id));
            programme.addProperty("tvId", tv.get("id").getAsInt());
            programme.addProperty("name", name);
            programme.addProperty("shareUrl", "https://tv.localhost/programme?id=" + id);
            programme.addProperty("coverUrl", string(tv, "cover"));
            programme.addProperty("openid", string(params, "openid"));
            programme.addProperty("status", "created");
            array(live, "programmes").add(programme);
            JsonObject reply = reply(0, null);
            reply.add("data", programme.deepCopy());
            return reply;
        });
        // The push URL of an open programme, which goes live with it.
        s.handle("/teacher/tv/programme/push/param", (params, data) -> {
            JsonObject programme = programme(data, string(params, "programmeId"));
            if (programme == null || "closed".equals(string(programme, "status"))) {
                return reply(2, "节目不存在或已结束");
            }
            if (!"live".equals(string(programme, "status"))) {
                programme.addProperty("status", "live");
                programme.addProperty("startTime", System.currentTimeMillis());
            }
            JsonObject push = new JsonObject();
            push.add("programmeId", programme.get("programmeId"));
            push.addProperty("rtmpPushUrl", "rtmp://push.localhost/live/tv" + programme.get("tvId").getAsInt()
                    + "_" + programme.get("programmeId").getAsString());
            JsonObject reply = reply(0, null);
            reply.add("data", push);
            return reply;
        });
        // Ends a live programme; isDelete 1 removes it, otherwise it is kept closed.
        s.handle("/teacher/tv/programme/live/close", (params, data) -> {
            JsonObject programme = programme(data, string(params, "programmeId"));
            if (programme == null || !"live".equals(string(programme, "status"))) {
                return reply(3, "节目未在直播");
            }
            programme.addProperty("status", "closed");
            programme.addProperty("endTime", System.currentTimeMillis());
            if (params.has("isDelete") && params.get("isDelete").getAsInt() == 1) {
                array(live(data), "programmes").remove(programme);
            }
            JsonObject end = new JsonObject();
            end.add("programmeId", programme.get("programmeId"));
            JsonObject reply = reply(0, null);
            reply.add("data", end);
            return reply;
        });
    }

    private static JsonObject programme(JsonObject data, String programmeId) {
        for (JsonElement e : array(live(data), "programmes")) {
            if (programmeId.equals(string(e.getAsJsonObject(), "programmeId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject live(JsonObject data) {
        if (!data.has("live")) {
            data.add("live", new JsonObject());
        }
        return data.getAsJsonObject("live");
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject reply(int errcode, String errmsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", errcode);
        if (errmsg != null) {
            reply.addProperty("errmsg", errmsg);
        }
        return reply;
    }
}
