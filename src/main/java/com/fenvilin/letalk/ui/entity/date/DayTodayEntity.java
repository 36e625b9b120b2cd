/*
 * A date-picker item for a date plus a today flag, sent through a Parcel as a string and one byte.
 */
package com.fenvilin.letalk.ui.entity.date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 今天 item
 */

public class DayTodayEntity extends DateEntity implements Parcelable {

    public String date;
    public boolean today;

    public DayTodayEntity(String date, boolean today) {
        this.date = date;
        this.today = today;
    }

    protected DayTodayEntity(Parcel in) {
        date = in.readString();
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte; this read
        // must follow the string, as in writeToParcel.
        today = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeByte((byte) (today ? 1 : 0));
    }

    public static final Creator<DayTodayEntity> CREATOR = new Creator<DayTodayEntity>() {
        @Override
        public DayTodayEntity createFromParcel(Parcel in) {
            return new DayTodayEntity(in);
        }

        @Override
        public DayTodayEntity[] newArray(int size) {
            return new DayTodayEntity[size];
        }
    };

    @Override
    public int getItemType() {
        return 5;
    }

}
