/*
 * One day cell of the date picker, holding a date string and a selected flag; it moves through a
 * Parcel and compares by date alone.
 */
package com.fenvilin.letalk.ui.entity.date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 天item真实数据
 */

public class DayEntity extends DateEntity implements Parcelable {

    public String  date;
    /**
     * equals and hashCode ignore this flag, so two cells with the same date match whatever their
     * selection.
     */
    public boolean selected;

    public DayEntity(String date) {
        this.date = date;
    }

    protected DayEntity(Parcel in) {
        date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the date goes into the parcel, so a cell rebuilt from it starts with selected
        // false.
        dest.writeString(date);
    }

    public static final Creator<DayEntity> CREATOR = new Creator<DayEntity>() {
        @Override
        public DayEntity createFromParcel(Parcel in) {
            return new DayEntity(in);
        }

        @Override
        public DayEntity[] newArray(int size) {
            return new DayEntity[size];
        }
    };

    @Override
    public int getItemType() {
        // Code 2 marks a day row among the date items.
        return 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DayEntity)) return false;

        DayEntity dayEntity = (DayEntity) o;

        return date != null ? date.equals(dayEntity.date) : dayEntity.date == null;
    }

    @Override
    public int hashCode() {
        return date != null ? date.hashCode() : 0;
    }

}
