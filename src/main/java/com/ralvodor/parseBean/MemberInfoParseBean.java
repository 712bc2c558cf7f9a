/*
 * Carries the member's nested profile data across intents by writing a presence flag and then each
 * Data field to a Parcel. CREATOR reads them back in the same order.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The teacher's member info ("userInfo" of teacher_memberinfo), handed between the "mine" tab
 * and UserSettingAct as the "infoBean" extra.
 */
public class MemberInfoParseBean implements Parcelable {

    public Data data;

    public static class Data {
        public String name;
        public String photo;
        public String mobile;
        public int lifenum;
        public String province;
        public String city;
    }

    public MemberInfoParseBean() {
    }

    protected MemberInfoParseBean(Parcel in) {
        // A flag of 0 means data was null when written, so data stays null and nothing more is
        // read.
        if (in.readInt() == 1) {
            data = new Data();
            data.name = in.readString();
            data.photo = in.readString();
            data.mobile = in.readString();
            data.lifenum = in.readInt();
            data.province = in.readString();
            data.city = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the constructor exactly; adding a field to Data means
        // adding it in both places.
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            dest.writeString(data.name);
            dest.writeString(data.photo);
            dest.writeString(data.mobile);
            dest.writeInt(data.lifenum);
            dest.writeString(data.province);
            dest.writeString(data.city);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags are set.
        return 0;
    }

    public static final Creator<MemberInfoParseBean> CREATOR = new Creator<MemberInfoParseBean>() {
        @Override
        public MemberInfoParseBean createFromParcel(Parcel in) {
            return new MemberInfoParseBean(in);
        }

        @Override
        public MemberInfoParseBean[] newArray(int size) {
            return new MemberInfoParseBean[size];
        }
    };
}
