// Stand-in for the app backend's class endpoints: the notification float (the teacher's
// unacknowledged surveys, key "noackSurveys"), the teacher's kindergartens and classes and their
// contacts (key "teacherKindergartens"), and the unread class messages (key "classMessages").
// The teacher is the request's openid.
package com.ralvodor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ClassEndpoints {

    static void register(BackendServer s) {
        // noAckNum counts the surveys the teacher has not acknowledged (not in "ackBy"); the
        // newest of them (highest id) is the notify.
        s.handle("/notify/teacher/noack/survey", (params, data) -> {
            String openid = openid(params);
            int num = 0;
            JsonObject newest = null;
            for (JsonElement e : array(data, "noackSurveys")) {
                JsonObject survey = e.getAsJsonObject();
                if (contains(survey, "ackBy", openid)) {
                    continue;
                }
                num++;
                if (newest == null || survey.get("id").getAsInt() > newest.get("id").getAsInt()) {
                    newest = survey;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("noAckNum", num);
            if (newest != null) {
                JsonObject notify = new JsonObject();
                for (String key : new String[]{"id", "title", "content", "url", "icon"}) {
                    if (newest.has(key)) {
                        notify.add(key, newest.get(key));
                    }
                }
                result.add("notify", notify);
            }
            JsonObject reply = ok();
            reply.add("data", result);
            return reply;
        });
        // A kindergarten is listed when the teacher manages it (all its classes) or teaches in one
        // of its classes (the joined ones); unreadNum counts the messages of the classes the
        // teacher works with that the teacher has not read.
        s.handle("/teacher/kindergarten/classes", (params, data) -> {
            String openid = openid(params);
            JsonArray kindergartens = new JsonArray();
            JsonArray visible = new JsonArray();
            for (JsonElement e : array(data, "teacherKindergartens")) {
                JsonObject k = e.getAsJsonObject();
                boolean manager = contains(k, "managers", openid);
                JsonArray all = new JsonArray();
                JsonArray joined = new JsonArray();
                for (JsonElement c : array(k, "classes")) {
                    JsonObject cls = c.getAsJsonObject();
                    JsonObject item = classItem(cls);
                    all.add(item);
                    if (contains(cls, "teachers", openid)) {
                        joined.add(item);
                    }
                    if (manager || contains(cls, "teachers", openid)) {
                        visible.add(cls.get("checkinid"));
                    }
                }
                if (manager || joined.size() > 0) {
                    JsonObject item = new JsonObject();
                    item.add("id", k.get("id"));
                    item.add("name", k.get("name"));
                    item.addProperty("manager", manager);
                    item.add("allClasses", all);
                    item.add("joinedClasses", joined);
                    kindergartens.add(item);
                }
            }
            int unread = 0;
            for (JsonElement e : array(data, "classMessages")) {
                JsonObject message = e.getAsJsonObject();
                if (visible.contains(message.get("checkinid")) && !contains(message, "readBy", openid)) {
                    unread++;
                }
            }
            JsonObject reply = ok();
            reply.add("kindergartens", kindergartens);
            reply.addProperty("unreadNum", unread);
            return reply;
        });
        // The members of every class the teacher teaches in or manages.
        s.handle("/teacher/contacts/list", (params, data) -> {
            String openid = openid(params);
            JsonArray contacts = new JsonArray();
            for (JsonElement e : array(data, "teacherKindergartens")) {
                JsonObject k = e.getAsJsonObject();
                boolean manager = contains(k, "managers", openid);
                for (JsonElement c : array(k, "classes")) {
                    JsonObject cls = c.getAsJsonObject();
                    if (!manager && !contains(cls, "teachers", openid)) {
                        continue;
                    }
                    for (JsonElement m : array(cls, "members")) {
                        JsonObject contact = new JsonObject();
                        contact.add("checkinid", cls.get("checkinid"));
                        contact.add("name", m.getAsJsonObject().get("name"));
                        contacts.add(contact);
                    }
                }
            }
            JsonObject reply = ok();
            reply.add("contacts", contacts);
            return reply;
        });
    }

    // A class without a checkinid has no checkin yet.
    private static JsonObject classItem(JsonObject cls) {
        JsonObject item = new JsonObject();
        item.add("name", cls.get("name"));
        if (cls.has("checkinid")) {
            JsonObject checkin = new JsonObject();
            checkin.add("classid", cls.get("classid"));
            checkin.add("checkinid", cls.get("checkinid"));
            item.add("checkin", checkin);
        }
        return item;
    }

    private static String openid(JsonObject params) {
        return params.has("openid") ? params.get("openid").getAsString() : "";
    }

    private static boolean contains(JsonObject o, String key, String value) {
        for (JsonElement e : array(o, key)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", 0);
        return reply;
    }
}
