/*
 * Describes one mentioned member inside AtMessageContent's member list: its id, its name and two
 * int positions keyed end and lengh in JSON. It is Parcelable and Serializable so the enclosing
 * content can travel either way.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @ desc AtMessageContent 内的成员实体类
 */
public class AtMessageMember implements Parcelable, Serializable {

    @SerializedName("id")
    public long memberId;

    @SerializedName("name")
    public String name;

    @SerializedName("end")
    public int endIndex;

    /**
     * The JSON key is spelled lengh, and Gson fills this field only from a key with exactly that
     * spelling.
     */
    @SerializedName("lengh")
    public int length;

    public AtMessageMember(long memberId, String name, int endIndex, int length) {
        this.memberId = memberId;
        this.name = name;
        this.endIndex = endIndex;
        this.length = length;
    }

    /**
     * Reads id, name, endIndex and length in writeToParcel's order; changing one side without the
     * other shifts every later value.
     */
    public AtMessageMember(Parcel in) {
        memberId = in.readLong();
        name = in.readString();
        endIndex = in.readInt();
        length = in.readInt();
    }

    public static final Creator<AtMessageMember> CREATOR = new Creator<AtMessageMember>() {
        @Override
        public AtMessageMember createFromParcel(Parcel in) {
            return new AtMessageMember(in);
        }

        @Override
        public AtMessageMember[] newArray(int size) {
            return new AtMessageMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(memberId);
        dest.writeString(name);
        dest.writeInt(endIndex);
        dest.writeInt(length);
    }


}
