/*
 * A selectable id and name item that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. The checked flag travels only through the parcel and is never part
 * of the JSON.
 */
package com.fenvilin.letalk.http.entity.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Range implements Parcelable {

    /**
     * Reads id, name and checked in the same order writeToParcel writes them. The checked byte
     * counts as true for any nonzero value.
     */
    private Range(Parcel in) {
        id = in.readLong();
        name = in.readString();
        checked = in.readByte() != 0;
    }

    /**
     * Builds an item whose checked flag starts false.
     */
    public Range(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static final Creator<Range> CREATOR = new Creator<Range>() {
        @Override
        public Range createFromParcel(Parcel in) {
            return new Range(in);
        }

        @Override
        public Range[] newArray(int size) {
            return new Range[size];
        }
    };

    /**
     * id
     */
    @Expose
    @SerializedName(value = "id", alternate = "code")
    public long id;

    /**
     * 名称
     */
    @Expose
    @SerializedName("name")
    public String name;

    @Expose(deserialize = false, serialize = false)
    public boolean checked;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
