/*
 * Holds a user's office card, read from JSON through its Gson names and copied across a Parcel.
 * All fields are private with getters only, so an instance cannot be edited after it is built.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The office (OA) card of a user: organization, department, post and phone.
 */
public class OaInfo implements Parcelable {

    @SerializedName("userId")
    private long userId;
    @SerializedName("lekeUserId")
    private long lekeUserId;
    @SerializedName("organization")
    private String organization;
    @SerializedName("department")
    private String department;
    @SerializedName("post")
    private String post;
    @SerializedName("phone")
    private String phone;

    /**
     * The only constructor, and it reads a Parcel, so outside this package and subclasses an
     * OaInfo comes from CREATOR; reads follow writeToParcel's order, two longs then four strings.
     */
    protected OaInfo(Parcel in) {
        userId = in.readLong();
        lekeUserId = in.readLong();
        organization = in.readString();
        department = in.readString();
        post = in.readString();
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(lekeUserId);
        dest.writeString(organization);
        dest.writeString(department);
        dest.writeString(post);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild an OaInfo; newArray only allocates,
     * leaving null slots.
     */
    public static final Creator<OaInfo> CREATOR = new Creator<OaInfo>() {
        @Override
        public OaInfo createFromParcel(Parcel in) {
            return new OaInfo(in);
        }

        @Override
        public OaInfo[] newArray(int size) {
            return new OaInfo[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public String getOrganization() {
        return organization;
    }

    public String getDepartment() {
        return department;
    }

    public String getPost() {
        return post;
    }

    public String getPhone() {
        return phone;
    }
}
