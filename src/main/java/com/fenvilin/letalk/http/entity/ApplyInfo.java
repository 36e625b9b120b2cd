/*
 * Holds an applicant's school, department and role names plus a modification flag, a status and an
 * active flag. Gson fills it through the annotated keys, and it is passed between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so any added field must go into both at the same position.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @ 申请信息，所属组织信息实体类
 */
public class ApplyInfo implements Parcelable {

    @SerializedName("schoolName")
    public String schoolName;
    @SerializedName("depName")
    public String depName;
    @SerializedName("roleNames")
    public String roleNames;
    @SerializedName("allowedToModified")
    public boolean allowedToModified = true;
    public int status;
    public boolean active = true;

    public ApplyInfo() {
    }

    protected ApplyInfo(Parcel in) {
        schoolName = in.readString();
        depName = in.readString();
        roleNames = in.readString();
        // Booleans travel as one byte, written as 1 or 0; any nonzero byte reads back as true.
        allowedToModified = in.readByte() != 0;
        status = in.readInt();
        active = in.readByte() != 0;
    }

    public static final Creator<ApplyInfo> CREATOR = new Creator<ApplyInfo>() {
        @Override
        public ApplyInfo createFromParcel(Parcel in) {
            return new ApplyInfo(in);
        }

        @Override
        public ApplyInfo[] newArray(int size) {
            return new ApplyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schoolName);
        dest.writeString(depName);
        dest.writeString(roleNames);
        dest.writeByte((byte) (allowedToModified ? 1 : 0));
        dest.writeInt(status);
        dest.writeByte((byte) (active ? 1 : 0));
    }
}
