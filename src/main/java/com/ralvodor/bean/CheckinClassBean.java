/*
 * Serializable record of one class check-in with its kindergarten, all fields public strings.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * A class the teacher checks in to, with its kindergarten.
 */
public class CheckinClassBean implements Serializable {

    public String memberid;
    public String mycheckinid;
    public String checkinid;
    public String classid;
    public String classname;
    public String kindergartenid;
    public String kindergartenname;
    public String kindergartennametemp;
    public String timelineid;

    @Override
    public String toString() {
        // Prints only the check-in id, class id and name and the kindergarten id; the other fields
        // are left out.
        return "CheckinClassBean{checkinid=" + checkinid + ", classid=" + classid + ", classname=" + classname
                + ", kindergartenid=" + kindergartenid + "}";
    }
}
