// Stand-in for the app backend's chat member endpoint: teacher_member_imid answers the member under
// "chatMembers" whose chat account ("imid") is the one asked for.
package com.ralvodor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PushEndpoints {

    static void register(BackendServer s) {
        s.handle("/teacher/member/imid", (params, data) -> {
            String imid = params.has("imid") ? params.get("imid").getAsString() : "";
            if (data.has("chatMembers")) {
                for (JsonElement e : data.getAsJsonArray("chatMembers")) {
                    JsonObject member = e.getAsJsonObject();
                    if (member.has("imid") && member.get("imid").getAsString().equals(imid)) {
                        JsonObject reply = member.deepCopy();
                        reply.addProperty("errcode", 0);
                        reply.addProperty("errmsg", "");
                        return reply;
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("errcode", 1);
            reply.addProperty("errmsg", "用户不存在");
            return reply;
        });
    }
}
