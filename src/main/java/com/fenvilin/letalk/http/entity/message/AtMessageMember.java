/*
 * Describes one mention inside a message: the mentioned user's id and name, where the mention
 * ends, and how long its placeholder is. Instances come from the four-argument constructor, from
 * Gson, or from a Parcel. The Parcel constructor reads id, name, end and length in the same order
 * writeToParcel writes them.
 */
package com.fenvilin.letalk.http.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @ 消息中提醒人
 */
public class AtMessageMember implements Parcelable, Serializable {
    /**
     * 提醒用户id
     */
    @SerializedName("id")
    public long id;
    /**
     * 提醒用户姓名
     */
    @SerializedName("name")
    public String name;
    /**
     * @ 的结束位置
     */
    @SerializedName("end")
    public int end;

    /**
     * @ 的占位符长度
     */
    @SerializedName("lengh")
    public int length;


    /**
     * Stores end and length exactly as given, without any range check against the message text.
     */
    public AtMessageMember(long id, String name, int end, int length) {
        this.id = id;
        this.name = name;
        this.end = end;
        this.length = length;
    }

    private AtMessageMember(Parcel in) {
        id = in.readLong();
        name = in.readString();
        end = in.readInt();
        length = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(end);
        // Gson fills length from the JSON key spelled lengh. A payload that uses the key length
        // would leave this field 0 when parsed by Gson.
        dest.writeInt(length);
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
}
