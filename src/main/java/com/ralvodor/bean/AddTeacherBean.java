/*
 * Carries a list of class id strings between screens as a Parcelable, writing and reading that
 * single list.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A teacher being added or edited, with the ids of the classes the teacher has.
 */
public class AddTeacherBean implements Parcelable {
    public List<String> classes = new ArrayList<>();

    public AddTeacherBean() {
    }

    protected AddTeacherBean(Parcel in) {
        // Must read fields in the order writeToParcel writes them; adding a field to only one side
        // shifts every read after it.
        classes = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(classes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so the framework can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<AddTeacherBean> CREATOR = new Creator<AddTeacherBean>() {
        @Override
        public AddTeacherBean createFromParcel(Parcel in) {
            return new AddTeacherBean(in);
        }

        @Override
        public AddTeacherBean[] newArray(int size) {
            return new AddTeacherBean[size];
        }
    };
}
