/*
 * Serializable contact-list entry for a kindergarten. The constructor keeps the given list itself,
 * not a copy, so later changes to that list show through here.
 */
package com.ralvodor.sharelibrary.bean.contacts;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactsKindergartenBean implements Serializable {

    public String name;
    public String id;
    public ArrayList<ContactsClassBean> classes;

    public ContactsKindergartenBean(String name, String id, ArrayList<ContactsClassBean> classes) {
        this.name = name;
        this.id = id;
        this.classes = classes;
    }
}
