/*
 * Pairs a role id with its display name, filled by Gson from JSON and made Parcelable so it can
 * travel in an Intent or Bundle. The id goes out as a long before the name, and the Parcel
 * constructor reads in that same order. No public constructor is declared, so instances come from
 * Gson or from CREATOR.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 描述：可能的角色
 */
public class ExpectRole implements Parcelable {

    @SerializedName("roleId")
    private long roleId;

    @SerializedName("roleName")
    private String roleName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.roleId);
        dest.writeString(this.roleName);
    }

    protected ExpectRole(Parcel in) {
        this.roleId = in.readLong();
        this.roleName = in.readString();
    }

    public static final Creator<ExpectRole> CREATOR = new Creator<ExpectRole>() {
        @Override
        public ExpectRole createFromParcel(Parcel source) {
            return new ExpectRole(source);
        }

        @Override
        public ExpectRole[] newArray(int size) {
            return new ExpectRole[size];
        }
    };
}
