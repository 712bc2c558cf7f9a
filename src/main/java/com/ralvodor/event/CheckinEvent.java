/*
 * Bus event carrying a class and its kindergarten. Both fields are public and set by the
 * constructor, with no null checks, and subscribers read them directly.
 */
package com.ralvodor.event;

import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;

/**
 * Opens the timeline of the given class of the given kindergarten.
 */
public class CheckinEvent {

    public ContactsClassBean checkinClass;
    public ContactsKindergartenBean kindergarten;

    public CheckinEvent(ContactsClassBean checkinClass, ContactsKindergartenBean kindergarten) {
        this.checkinClass = checkinClass;
        this.kindergarten = kindergarten;
    }
}
