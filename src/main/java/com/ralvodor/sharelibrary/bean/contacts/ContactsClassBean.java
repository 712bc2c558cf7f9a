/*
 * Serializable contact-list entry for one class, holding its name, class id and check-in id as
 * strings set through the constructor.
 */
package com.ralvodor.sharelibrary.bean.contacts;

import java.io.Serializable;

public class ContactsClassBean implements Serializable {

    public String name;
    public String classid;
    public String checkinid;

    public ContactsClassBean(String name, String classid, String checkinid) {
        this.name = name;
        this.classid = classid;
        this.checkinid = checkinid;
    }
}
