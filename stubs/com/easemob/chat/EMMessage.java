// Stand-in for the Easemob chat SDK (com.easemob.*): a received message with its attributes.
// The body is the text of a TXT message and the action of a CMD message.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Type {
        TXT, CMD
    }

    private final Type type;
    private final String from;
    private final String body;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public EMMessage(Type type, String from, String body) {
        this.type = type;
        this.from = from;
        this.body = body;
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the body as a plain String, whereas the SDK returns a MessageBody object, such as a
     * TextMessageBody holding the text.
     */
    public String getBody() {
        return body;
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
