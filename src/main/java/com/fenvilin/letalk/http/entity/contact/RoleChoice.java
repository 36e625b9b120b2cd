/*
 * Describes a role at a school, filled from JSON and carried across a Parcel with every field,
 * including the two flags that lack a SerializedName. All fields are public, so callers read and
 * set them directly.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A role a user holds or may open, at a school.
 */
public class RoleChoice implements Parcelable {

    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String name;
    @SerializedName("roleId")
    public int roleId;
    @SerializedName("roleName")
    public String roleName;
    @SerializedName("schoolId")
    public long schoolId;
    @SerializedName("schoolName")
    public String schoolName;
    @SerializedName("status")
    public int status;
    /**
     * These flags have no SerializedName, so Gson maps them from JSON keys named current and
     * selected, or leaves them false.
     */
    public boolean current;
    public boolean selected;

    /**
     * Leaves every field at its default: 0, null or false.
     */
    public RoleChoice() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same position in both.
     */
    protected RoleChoice(Parcel in) {
        id = in.readLong();
        name = in.readString();
        roleId = in.readInt();
        roleName = in.readString();
        schoolId = in.readLong();
        schoolName = in.readString();
        status = in.readInt();
        // Each boolean comes back from one byte, nonzero meaning true, matching the 1 or 0 that
        // writeToParcel writes.
        current = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(roleId);
        dest.writeString(roleName);
        dest.writeLong(schoolId);
        dest.writeString(schoolName);
        dest.writeInt(status);
        dest.writeByte((byte) (current ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoleChoice> CREATOR = new Creator<RoleChoice>() {
        @Override
        public RoleChoice createFromParcel(Parcel in) {
            return new RoleChoice(in);
        }

        @Override
        public RoleChoice[] newArray(int size) {
            return new RoleChoice[size];
        }
    };
}
