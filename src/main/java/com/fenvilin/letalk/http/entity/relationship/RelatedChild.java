/*
 * Models a child account for the parent-binding screens: Gson fills the private fields, callers
 * read them through getters, and the Parcelable pair moves them between fragments in one fixed
 * order. The public no-argument constructor gives an empty instance; the protected one is what
 * CREATOR calls.
 */
package com.fenvilin.letalk.http.entity.relationship;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A child a parent account is, or may be, bound to. Parcelable, because the check page hands it to
 * the bind page in the fragment arguments.
 */
public class RelatedChild implements Parcelable {

    @SerializedName("lekeId")
    private String lekeId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("picture")
    private String picture;
    /**
     * Boxed Integer, so a sex missing from the JSON stays null instead of becoming 0.
     */
    @SerializedName("sex")
    private Integer sex;
    @SerializedName("className")
    private String className;
    @SerializedName("schoolName")
    private String schoolName;
    @SerializedName("userId")
    private long userId;

    public String getLekeId() {
        return lekeId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPicture() {
        return picture;
    }

    public Integer getSex() {
        return sex;
    }

    public String getClassName() {
        return className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public long getUserId() {
        return userId;
    }

    public RelatedChild() {
    }

    protected RelatedChild(Parcel in) {
        lekeId = in.readString();
        userName = in.readString();
        picture = in.readString();
        // readValue with Integer's class loader restores the null or number that writeValue
        // stored; readInt could not carry a null.
        sex = (Integer) in.readValue(Integer.class.getClassLoader());
        className = in.readString();
        schoolName = in.readString();
        userId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lekeId);
        dest.writeString(userName);
        dest.writeString(picture);
        // writeValue tags the value with its type, so null is kept; this slot sits between picture
        // and className on both the write and the read side.
        dest.writeValue(sex);
        dest.writeString(className);
        dest.writeString(schoolName);
        dest.writeLong(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelatedChild> CREATOR = new Creator<RelatedChild>() {
        @Override
        public RelatedChild createFromParcel(Parcel in) {
            return new RelatedChild(in);
        }

        @Override
        public RelatedChild[] newArray(int size) {
            return new RelatedChild[size];
        }
    };
}
