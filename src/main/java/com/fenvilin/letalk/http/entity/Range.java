/*
 * Describes a selectable range item with an id and a name, decoded from JSON by Gson and carried
 * across Android components as a Parcelable together with its selected flag.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Range implements Parcelable{
    /**
     * Gson accepts either the id key or the code key for this value when reading, and writes it
     * back under id.
     */
    @Expose
    @SerializedName(value = "id", alternate = {"code"})
    public long rangeId;
    @Expose
    @SerializedName("name")
    public String rangeName;

    @Expose(serialize = false, deserialize = false)
    public boolean selected;

    protected Range(Parcel in) {
        rangeId = in.readLong();
        rangeName = in.readString();
        selected = in.readByte() != 0;
    }
    public Range(long id, String name){
        this.rangeId = id;
        this.rangeName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rangeId);
        dest.writeString(rangeName);
        dest.writeByte((byte) (selected ? 1 : 0));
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
}
