// Stand-in for the app backend's notification-list and usage-tracking endpoints, served from the
// run's data: "notify" holds "teacher" and "parent" rows and per-kindergarten "kindergartens"
// settings (releaseUrl, selfInit); each tracking upload is stored in "track.batches".
package com.ralvodor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NotifyEndpoints {

    static void register(BackendServer s) {
        // Rows of the kindergarten "kid": inner ones for isInnerNotify 1, else the others (of
        // "classId" when given). Paged after the row "id" when given, else by pageNo.
        s.handle("/notify/teacher/list", (params, data) -> {
            JsonObject notify = object(data, "notify");
            String kid = string(params, "kid");
            JsonObject settings = object(notify, "kindergartens");
            List<JsonObject> rows = new ArrayList<>();
            boolean inner = "1".equals(string(params, "isInnerNotify"));
            String classId = string(params, "classId");
            for (JsonElement e : array(notify, "teacher")) {
                JsonObject row = e.getAsJsonObject();
                if (kid != null && kid.equals(string(row, "kid"))
                        && inner == "true".equals(string(row, "inner"))
                        && (inner || classId == null || classId.equals(string(row, "classId")))) {
                    rows.add(row);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("errcode", 0);
            if (rows.isEmpty() && !settings.has(kid)) {
                return reply;
            }
            JsonObject result = new JsonObject();
            result.add("list", page(rows, params));
            JsonObject setting = settings.has(kid) ? settings.getAsJsonObject(kid) : new JsonObject();
            for (String key : new String[]{"releaseUrl", "selfInit"}) {
                if (setting.has(key)) {
                    result.add(key, setting.get(key));
                }
            }
            reply.add("data", result);
            return reply;
        });
        // Rows of "templateType" when given, paged like the teacher list.
        s.handle("/notify/parent/list", (params, data) -> {
            String type = string(params, "templateType");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : array(object(data, "notify"), "parent")) {
                JsonObject row = e.getAsJsonObject();
                if (type == null || type.equals(string(row, "templateType"))) {
                    rows.add(row);
                }
            }
            JsonObject result = new JsonObject();
            result.add("list", page(rows, params));
            JsonObject reply = new JsonObject();
            reply.addProperty("errcode", 0);
            reply.add("data", result);
            return reply;
        });
        s.handle("/track/upload", (params, data) -> {
            JsonObject batch = new JsonObject();
            batch.add("common", params.get("common"));
            batch.add("events", params.get("events"));
            if (!data.has("track")) {
                data.add("track", new JsonObject());
            }
            JsonObject track = data.getAsJsonObject("track");
            if (!track.has("batches")) {
                track.add("batches", new JsonArray());
            }
            track.getAsJsonArray("batches").add(batch);
            JsonObject reply = new JsonObject();
            reply.addProperty("errcode", 0);
            return reply;
        });
    }

    /**
     * noAckFlag 1 puts the unconfirmed rows first; then pageSize rows after the row "id" (the
     * last one the app holds) when given, else of page pageNo.
     */
    private static JsonArray page(List<JsonObject> rows, JsonObject params) {
        if ("1".equals(string(params, "noAckFlag"))) {
            List<JsonObject> sorted = new ArrayList<>();
            for (int pass = 0; pass < 2; pass++) {
                for (JsonObject row : rows) {
                    if ("true".equals(string(row, "confirmed")) == (pass == 1)) {
                        sorted.add(row);
                    }
                }
            }
            rows = sorted;
        }
        int size = params.has("pageSize") ? params.get("pageSize").getAsInt() : 10;
        int start = (params.has("pageNo") ? params.get("pageNo").getAsInt() - 1 : 0) * size;
        String cursor = string(params, "id");
        if (cursor != null) {
            start = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (cursor.equals(string(rows.get(i), "id"))) {
                    start = i + 1;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(start, 0); i < rows.size() && list.size() < size; i++) {
            list.add(rows.get(i));
        }
        return list;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject object(JsonObject parent, String key) {
        return parent.has(key) ? parent.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray array(JsonObject parent, String key) {
        return parent.has(key) ? parent.getAsJsonArray(key) : new JsonArray();
    }
}
