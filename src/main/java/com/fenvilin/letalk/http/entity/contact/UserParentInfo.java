/*
 * Describes a parent linked to a user, mapped by Gson so that the JSON key userId fills id and
 * userName fills name, while lekeId, role, status and createdBy keep their own keys. It is
 * Parcelable and Serializable, and both parcel methods use the order id, name, lekeId, role,
 * status, createdBy.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/***
 * 描述：用户家长信息
 */

public class UserParentInfo implements Parcelable, Serializable {

    /**
     * lekeId and createdBy are not parameters, so objects built here keep them at 0, and they are
     * parcelled as 0.
     */
    public UserParentInfo(long id, String name, long role, long status) {
        this.id = id;
        this.name = name;
        this.role = role;
        this.status = status;
    }

    @SerializedName("userId")
    public long id;

    @SerializedName("userName")
    public String name;

    @SerializedName("lekeId")
    public long lekeId;

    @SerializedName("role")
    public long role;

    @SerializedName("status")
    public long status;

    @SerializedName("createdBy")
    public long createdBy;

    /**
     * Reads the six values in write order. Inserting a field into only one of the two methods
     * would shift every later read onto another field's bytes.
     */
    protected UserParentInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        lekeId = in.readLong();
        role = in.readLong();
        status = in.readLong();
        createdBy = in.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(lekeId);
        dest.writeLong(role);
        dest.writeLong(status);
        dest.writeLong(createdBy);
    }

    public static final Creator<UserParentInfo> CREATOR = new Creator<UserParentInfo>() {
        @Override
        public UserParentInfo createFromParcel(Parcel in) {
            return new UserParentInfo(in);
        }

        @Override
        public UserParentInfo[] newArray(int size) {
            return new UserParentInfo[size];
        }
    };
}
