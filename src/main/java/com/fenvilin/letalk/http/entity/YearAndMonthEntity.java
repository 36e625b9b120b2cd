/*
 * Wraps a yearMonth string as a DayRecordEntity of item type 1, parcelled by that string alone and
 * compared by its value.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class YearAndMonthEntity extends DayRecordEntity implements Parcelable {
    public String yearMonth;

    public YearAndMonthEntity(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * Only yearMonth is read, matching writeToParcel, which writes nothing else.
     */
    protected YearAndMonthEntity(Parcel in) {
        yearMonth = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(yearMonth);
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


    /**
     * Equal when the other object is a YearAndMonthEntity with the same yearMonth, with two null
     * values counting as equal. hashCode uses the same string, or 0 for null, so equal objects
     * always hash alike.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof YearAndMonthEntity
                && (this.yearMonth != null ? this.yearMonth.equals(((YearAndMonthEntity) o).yearMonth) : ((YearAndMonthEntity) o).yearMonth == null);
    }

    @Override
    public int hashCode() {
        return this.yearMonth != null ? this.yearMonth.hashCode() : 0;
    }
}
