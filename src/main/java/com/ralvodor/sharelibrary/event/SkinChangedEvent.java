/*
 * Event carrying only an int skinId.
 */
package com.ralvodor.sharelibrary.event;

public class SkinChangedEvent {

    public int skinId;

    public SkinChangedEvent(int skinId) {
        this.skinId = skinId;
    }
}
