/*
 * Describes one subject with its school stage name and a flag, filled from JSON by Gson and passed
 * between components as a Parcel. writeToParcel and the Parcel constructor use the same long,
 * string, string, long order.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSubjectInfo implements Parcelable, Serializable {
    @SerializedName("subjectId") public long subjectId;
    @SerializedName("subjectName") public String subjectName;
    @SerializedName("schoolStageName") public String schoolStageName;
    public long subjectFlag;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.subjectId);
        dest.writeString(this.subjectName);
        dest.writeString(this.schoolStageName);
        dest.writeLong(this.subjectFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected UserSubjectInfo(Parcel source) {
        this.subjectId = source.readLong();
        this.subjectName = source.readString();
        this.schoolStageName = source.readString();
        this.subjectFlag = source.readLong();
    }

    public static final Creator<UserSubjectInfo> CREATOR = new Creator<UserSubjectInfo>() {
        @Override
        public UserSubjectInfo createFromParcel(Parcel source) {
            return new UserSubjectInfo(source);
        }

        @Override
        public UserSubjectInfo[] newArray(int size) {
            return new UserSubjectInfo[size];
        }
    };
}
