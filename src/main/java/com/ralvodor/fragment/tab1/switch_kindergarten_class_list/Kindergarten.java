/*
 * Parsed shape of one kindergarten in the class list reply, holding two class lists and each
 * class's checkin ids. The manager flag decides which of the two lists applies.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import java.util.ArrayList;

/**
 * 老师所在的幼儿园及其班级
 */
public class Kindergarten {
    public long id;
    public String name;
    /**
     * A manager works with all the kindergarten's classes, other teachers with the ones they joined.
     */
    public boolean manager;
    public ArrayList<KindergartenClass> allClasses;
    public ArrayList<KindergartenClass> joinedClasses;

    public boolean useAllClasses() {
        return manager;
    }

    public ArrayList<KindergartenClass> getClasses() {
        // Can return null when the chosen list is absent; the callers shown check for this before
        // iterating or counting.
        return useAllClasses() ? allClasses : joinedClasses;
    }

    public static class KindergartenClass {
        public String name;
        public Checkin checkin;
    }

    public static class Checkin {
        public String classid;
        public String checkinid;
    }
}
