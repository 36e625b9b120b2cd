/*
 * Holds a class's id, name, status and class type from JSON (keys classId, className, status,
 * classType), plus a userId with no JSON annotation. It is Parcelable and Serializable. Both
 * parcel methods use the order id, name, status, classType, userId, and UserDetail parcels several
 * lists of this type through CREATOR.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/***
 * 描述：班级信息
 */

public class UserClass implements Parcelable, Serializable {

    public UserClass(long id, String name, long status, int classType) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.classType = classType;
    }

    @SerializedName("classId")
    public long id;

    @SerializedName("className")
    public String name;

    @SerializedName("status")
    public long status;

    @SerializedName("classType")
    public int classType;

    public long userId;


    /**
     * Reads in write order. A change to the field order here must also be made in writeToParcel,
     * or later fields would read the wrong bytes.
     */
    protected UserClass(Parcel in) {
        id = in.readLong();
        name = in.readString();
        status = in.readLong();
        classType = in.readInt();
        userId = in.readLong();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(status);
        dest.writeInt(classType);
        dest.writeLong(userId);
    }

    @Override
    public int describeContents() {
        return 0;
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
