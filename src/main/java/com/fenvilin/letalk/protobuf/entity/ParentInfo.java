/*
 * Holds a parent's id, type, status and name for passing through a Parcel; the only constructor
 * reads these from a Parcel, reached through CREATOR.
 */
package com.fenvilin.letalk.protobuf.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ParentInfo implements Parcelable {
    public long parentId;
    public int type;
    public int status;
    public String parentName;

    protected ParentInfo(Parcel in) {
        this.parentId = in.readLong();
        this.type = in.readInt();
        this.status = in.readInt();
        this.parentName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order long, int, int, string must match the reads in the constructor, because
        // a Parcel stores values without names.
        dest.writeLong(this.parentId);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.parentName);
    }

    public static final Creator<ParentInfo> CREATOR = new Creator<ParentInfo>() {
        @Override
        public ParentInfo createFromParcel(Parcel source) {
            return new ParentInfo(source);
        }

        @Override
        public ParentInfo[] newArray(int size) {
            return new ParentInfo[size];
        }
    };
}
