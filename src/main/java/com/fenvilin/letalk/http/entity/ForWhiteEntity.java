/*
 * A record entry with no fields of its own and type code 4. Its Parcel form is empty:
 * writeToParcel writes nothing and the Parcel constructor reads nothing.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ForWhiteEntity extends DayRecordEntity implements Parcelable {
    /**
     * Reads nothing, to match the empty writeToParcel. Adding a field means adding both a write
     * and a read, in the same order.
     */
    protected ForWhiteEntity(Parcel in) {
    }

    public ForWhiteEntity() {

    }

    public static final Creator<ForWhiteEntity> CREATOR = new Creator<ForWhiteEntity>() {
        @Override
        public ForWhiteEntity createFromParcel(Parcel in) {
            return parseEntity(in);
        }

        @Override
        public ForWhiteEntity[] newArray(int size) {
            return newEntityArray(size);
        }

        public ForWhiteEntity parseEntity(Parcel in) {
            return new ForWhiteEntity(in);
        }

        public ForWhiteEntity[] newEntityArray(int size) {
            return new ForWhiteEntity[size];
        }
    };

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
