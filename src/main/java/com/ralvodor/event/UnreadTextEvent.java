/*
 * Bus event carrying unread-count text; toString prints null when no text was given.
 */
package com.ralvodor.event;

public class UnreadTextEvent {

    private String text;

    public UnreadTextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "UnreadTextEvent{text=" + text + "}";
    }
}
