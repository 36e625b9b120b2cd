/*
 * A date-picker header item holding one yearMonth string; it is written to and read from a Parcel
 * as that string and compares by it.
 */
package com.fenvilin.letalk.ui.entity.date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 年月item数据
 */

public class YearAndMonthEntity extends DateEntity implements Parcelable {

    public String yearMonth;

    public YearAndMonthEntity(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    protected YearAndMonthEntity(Parcel in) {
        // Mirrors writeToParcel, which writes only yearMonth, so a null value comes back as null.
        yearMonth = in.readString();
    }

    public static final Creator<YearAndMonthEntity> CREATOR = new Creator<YearAndMonthEntity>() {
        @Override
        public YearAndMonthEntity createFromParcel(Parcel in) {
            return new YearAndMonthEntity(in);
        }

        @Override
        public YearAndMonthEntity[] newArray(int size) {
            return new YearAndMonthEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(yearMonth);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YearAndMonthEntity)) return false;

        YearAndMonthEntity that = (YearAndMonthEntity) o;

        // Equal when both yearMonth values are null or are equal strings; hashCode matches this
        // and returns 0 for null.
        return yearMonth != null ? yearMonth.equals(that.yearMonth) : that.yearMonth == null;

    }

    @Override
    public int hashCode() {
        return yearMonth != null ? yearMonth.hashCode() : 0;
    }

}
