/*
 * A day entry in a record list, identified by its date string, that can be passed as a Parcel.
 * Equality, hashing and the Parcel form all use only the date.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DayEntity extends DayRecordEntity implements Parcelable {
    public String date;
    /**
     * Selection flag. It takes no part in equals, hashCode or the Parcel, so toggling it leaves
     * the entry where it is in a hash set.
     */
    public boolean selected;

    public DayEntity(String date) {
        this.date = date;
    }

    protected DayEntity(Parcel in) {
        date = in.readString();
    }

    public static final Creator<DayEntity> CREATOR = new Creator<DayEntity>() {
        @Override
        public DayEntity createFromParcel(Parcel in) {
            return parseEntity(in);
        }

        @Override
        public DayEntity[] newArray(int size) {
            return newEntityArray(size);
        }

        public DayEntity parseEntity(Parcel in) {
            return new DayEntity(in);
        }

        public DayEntity[] newEntityArray(int size) {
            return new DayEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
    }

    @Override
    public int getType() {
        // Type code 2. DayTodayEntity returns 5 and ForWhiteEntity returns 4.
        return 2;
    }

    public boolean equals(Object object) {
        return this == object ||
                object instanceof DayEntity &&
                        (date != null ? date.equals(((DayEntity) object).date) : ((DayEntity) object).date == null);
    }

    public int hashCode() {
        return date != null ? this.date.hashCode() : 0;
    }
}
