/*
 * Holds a text label as a MediaItem of item type 1, parcelled as that single string and compared
 * by it.
 */
package com.fenvilin.letalk.ui.entity.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 说明：时间记录
 */

public class TimeEntity extends MediaItem implements Parcelable {
    public String text;

    public TimeEntity(String text) {
        this.text = text;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    protected TimeEntity(Parcel in) {
        text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }


    public static final Creator<TimeEntity> CREATOR = new Creator<TimeEntity>() {
        @Override
        public TimeEntity createFromParcel(Parcel in) {
            return new TimeEntity(in);
        }

        @Override
        public TimeEntity[] newArray(int size) {
            return new TimeEntity[size];
        }
    };

    /**
     * Equal when the other object is a TimeEntity with the same text, with null matching null.
     * hashCode hashes the same text, or 0 for null, so equal objects share a hash and two labels
     * built from the same string count as one in a hash set.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TimeEntity && (this.text != null ? this.text.equals(((TimeEntity) o).text) : ((TimeEntity) o).text == null);
    }

    @Override
    public int hashCode() {
        return this.text != null ? this.text.hashCode() : 0;
    }
}
