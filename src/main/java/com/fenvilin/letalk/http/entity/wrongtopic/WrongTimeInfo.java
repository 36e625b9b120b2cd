/*
 * A keyed time range carried between Android components. Instances are compared and hashed by key
 * alone, so two ranges with the same key but different start or end times count as equal.
 */
package com.fenvilin.letalk.http.entity.wrongtopic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WrongTimeInfo implements Parcelable {

    /**
     * startTime
     */
    @SerializedName("startTime")
    public long startTime;

    /**
     * endTime
     */
    @SerializedName("endTime")
    public long endTime;

    /**
     * key
     */
    @SerializedName("key")
    public String key;

    /**
     * The arguments come in the order start, end, key, while the parcel stores key first. The
     * order of the assignments here has no effect.
     */
    public WrongTimeInfo(long start, long end, String key) {
        this.endTime = end;
        this.startTime = start;
        this.key = key;
    }

    /**
     * Reads key, startTime and endTime, the same order writeToParcel writes them.
     */
    protected WrongTimeInfo(Parcel in) {
        key = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WrongTimeInfo> CREATOR = new Creator<WrongTimeInfo>() {
        @Override
        public WrongTimeInfo createFromParcel(Parcel in) {
            return new WrongTimeInfo(in);
        }

        @Override
        public WrongTimeInfo[] newArray(int size) {
            return new WrongTimeInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WrongTimeInfo that = (WrongTimeInfo) o;

        // Null keys equal each other, and the exact class must match.
        return key != null ? key.equals(that.key) : that.key == null;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which stays consistent with equals.
        return key != null ? key.hashCode() : 0;
    }
}
