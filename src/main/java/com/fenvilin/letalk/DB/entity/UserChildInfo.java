/*
 * Holds a child linked to a user, with the child's school, class and picture, read from JSON by
 * Gson and passed in Parcels. The Parcel constructor and writeToParcel share one positional
 * layout. In that layout the nullable status is encoded as a long marker, so both methods must
 * change together.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserChildInfo implements Parcelable,Serializable{

    /**
     * The JSON key lekeId fills id, while the key userId fills childId.
     */
    @SerializedName("lekeId")
    public long id;

    @SerializedName("userId")
    public long childId;

    @SerializedName("userName")
    public String childName;

    @SerializedName("status")
    public Long status;

    @SerializedName("role")
    public long role;

    @SerializedName("schoolId")
    public long schoolId;

    @SerializedName("schoolName")
    public String schoolName;

    @SerializedName("classId")
    public long classId;

    @SerializedName("className")
    public String className;

    @SerializedName("createdBy")
    public long createdBy;

    @SerializedName("picture")
    public String picture;
    @SerializedName("sex")
    public int sex;

    @Expose
    public long parentId;

    public UserChildInfo(){

    }

    /**
     * Sets only the child id, name and status; every other field keeps its default of 0 or null.
     */
    public UserChildInfo(long childId,String childName,long stauts) {
        this.childId = childId;
        this.childName = childName;
        this.status = stauts;
    }

    protected UserChildInfo(Parcel in) {
        id = in.readLong();
        childId = in.readLong();
        childName = in.readString();
        long s = in.readLong();
        // -1 is the marker written for a null status, so a real status of -1 also comes back as
        // null.
        if(s == -1){
            status = null;
        }else{
            status = s;
        }
        role = in.readLong();
        schoolId = in.readLong();
        schoolName = in.readString();
        classId = in.readLong();
        className = in.readString();
        createdBy = in.readLong();
        // parentId is written before picture and sex even though it is declared after them;
        // reading must follow the write order, not the declaration order.
        parentId = in.readLong();
        picture = in.readString();
        sex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(childId);
        dest.writeString(childName);
        // Writing -1 for null keeps the layout a fixed sequence of longs; the Parcel constructor
        // has the matching check.
        if(status == null){
            dest.writeLong(-1);
        }else{
            dest.writeLong(status);
        }
        dest.writeLong(role);
        dest.writeLong(schoolId);
        dest.writeString(schoolName);
        dest.writeLong(classId);
        dest.writeString(className);
        dest.writeLong(createdBy);
        dest.writeLong(parentId);
        dest.writeString(picture);
        dest.writeInt(sex);
    }

    public static final Creator<UserChildInfo> CREATOR = new Creator<UserChildInfo>() {
        @Override
        public UserChildInfo createFromParcel(Parcel in) {
            return new UserChildInfo(in);
        }

        @Override
        public UserChildInfo[] newArray(int size) {
            return new UserChildInfo[size];
        }
    };
}
