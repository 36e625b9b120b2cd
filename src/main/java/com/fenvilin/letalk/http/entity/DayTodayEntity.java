/*
 * A dated record entry that also flags whether it is the current day, carried across a Parcel as a
 * string followed by a byte.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DayTodayEntity extends DayRecordEntity implements Parcelable {
    public String date;
    public boolean today;

    public DayTodayEntity(String date, boolean today) {
        this.date = date;
        this.today = today;
    }

    protected DayTodayEntity(Parcel in) {
        date = in.readString();
        // The flag is written as a byte of 1 or 0, so any nonzero byte reads back as true. This
        // read must follow the date read to match writeToParcel's order.
        today = in.readByte() != 0;
    }

    public static final Creator<DayTodayEntity> CREATOR = new Creator<DayTodayEntity>() {
        @Override
        public DayTodayEntity createFromParcel(Parcel in) {
            return parseEntity(in);
        }

        @Override
        public DayTodayEntity[] newArray(int size) {
            return newEntityArray(size);
        }

        public DayTodayEntity parseEntity(Parcel in) {
            return new DayTodayEntity(in);
        }

        public DayTodayEntity[] newEntityArray(int size) {
            return new DayTodayEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeByte((byte) (today ? 1 : 0));
    }

    @Override
    public int getType() {
        // Type code 5, distinct from DayEntity's 2.
        return 5;
    }
}
