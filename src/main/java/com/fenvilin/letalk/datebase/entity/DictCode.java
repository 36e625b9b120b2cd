/*
 * Holds an id and name pair read from JSON, where the key name maps to dictName, and carries it
 * through a Parcel. writeToParcel writes id then name, and the Parcel constructor reads them in
 * that same order.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DictCode implements Parcelable {

    /**
     * id : 412000000
     * name : 焦作
     */
    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String dictName;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is a primitive long, so an entry without an id is parceled as 0.
        dest.writeLong(this.id);
        dest.writeString(this.dictName);
    }

    public DictCode() {
    }

    protected DictCode(Parcel in) {
        this.id = in.readLong();
        this.dictName = in.readString();
    }

    public static final Creator<DictCode> CREATOR = new Creator<DictCode>() {
        @Override
        public DictCode createFromParcel(Parcel source) {
            return new DictCode(source);
        }

        @Override
        public DictCode[] newArray(int size) {
            return new DictCode[size];
        }
    };
}
