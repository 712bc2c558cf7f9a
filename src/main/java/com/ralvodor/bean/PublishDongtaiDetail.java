/*
 * Parcelable holder of the publish type, written to a Parcel as one string so it can travel in an
 * Intent.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A publish being edited, handed between the publish screens; type is the publish type.
 */
public class PublishDongtaiDetail implements Parcelable {
    private String type;

    public PublishDongtaiDetail() {
    }

    protected PublishDongtaiDetail(Parcel in) {
        // Reads in the order writeToParcel writes; a null type stays null through Parcel's string
        // support.
        type = in.readString();
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the framework rebuild the object, and arrays of it, from a Parcel.
     */
    public static final Creator<PublishDongtaiDetail> CREATOR = new Creator<PublishDongtaiDetail>() {
        @Override
        public PublishDongtaiDetail createFromParcel(Parcel in) {
            return new PublishDongtaiDetail(in);
        }

        @Override
        public PublishDongtaiDetail[] newArray(int size) {
            return new PublishDongtaiDetail[size];
        }
    };
}
