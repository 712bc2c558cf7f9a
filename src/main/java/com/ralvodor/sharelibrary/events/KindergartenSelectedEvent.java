/*
 * Event carrying the id string of the chosen kindergarten.
 */
package com.ralvodor.sharelibrary.events;

public class KindergartenSelectedEvent {

    public String kindergartenid;

    public KindergartenSelectedEvent(String kindergartenid) {
        this.kindergartenid = kindergartenid;
    }
}
