/*
 * A DayRecordEntity subtype that holds only a text string, reports type 3, and is passed as a
 * Parcelable that writes and reads just that text.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DaNoMessageEntity extends DayRecordEntity implements Parcelable {

    public String text;

    public DaNoMessageEntity(String text) {
        this.text = text;
    }

    protected DaNoMessageEntity(Parcel in) {
        text = in.readString();
    }

    public static final Creator<DaNoMessageEntity> CREATOR = new Creator<DaNoMessageEntity>() {
        @Override
        public DaNoMessageEntity createFromParcel(Parcel in) {
            return new DaNoMessageEntity(in);
        }

        @Override
        public DaNoMessageEntity[] newArray(int size) {
            return new DaNoMessageEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    @Override
    public int getType() {
        return 3;
    }

    /**
     * Compares text only, through instanceof, so a subclass instance with the same text is equal;
     * any state inherited from DayRecordEntity is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DaNoMessageEntity)) return false;

        DaNoMessageEntity that = (DaNoMessageEntity) o;

        return text != null ? text.equals(that.text) : that.text == null;
    }

    @Override
    public int hashCode() {
        // Null text hashes to 0, matching equals, where two null texts are equal.
        return text != null ? text.hashCode() : 0;
    }
}
