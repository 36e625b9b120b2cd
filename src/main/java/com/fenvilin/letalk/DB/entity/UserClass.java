/*
 * Describes one class a user belongs to, keyed by the classId JSON field. It is parceled on its
 * own and also nested in the class lists of RoleClass and UserDetail through CREATOR.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserClass implements Parcelable, Serializable {

    public long userId;

    @SerializedName("classId")
    public long id;

    @SerializedName("className")
    public String name;

    @SerializedName("classType")
    public int classType;

    @SerializedName("status")
    public long status;

    /**
     * Arguments come in the order classId, className, status, classType, and userId is left at 0.
     */
    public UserClass(long classId, String className, long status, int classType ) {
        this.id = classId;
        this.name = className;
        this.status = status;
        this.classType = classType;
    }

    protected UserClass(Parcel in) {
        id = in.readLong();
        name = in.readString();
        status = in.readLong();
        classType = in.readInt();
        // userId is read last, matching its last place in writeToParcel; the class lists parceled
        // by RoleClass and UserDetail depend on this exact layout.
        userId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(status);
        dest.writeInt(classType);
        dest.writeLong(userId);
    }


    public static final Creator<UserClass> CREATOR = new Creator<UserClass>() {
        @Override
        public UserClass createFromParcel(Parcel in) {
            return new UserClass(in);
        }

        @Override
        public UserClass[] newArray(int size) {
            return new UserClass[size];
        }
    };
}
