/*
 * An empty filler item for the date picker: it has no fields, so its parcel round trip writes and
 * reads nothing.
 */
package com.fenvilin.letalk.ui.entity.date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 空白 item
 */

public class ForWhiteEntity extends DateEntity implements Parcelable {

    public ForWhiteEntity() {
    }

    protected ForWhiteEntity(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ForWhiteEntity> CREATOR = new Creator<ForWhiteEntity>() {
        @Override
        public ForWhiteEntity createFromParcel(Parcel in) {
            return new ForWhiteEntity(in);
        }

        @Override
        public ForWhiteEntity[] newArray(int size) {
            return new ForWhiteEntity[size];
        }
    };

    @Override
    public int getItemType() {
        return 4;
    }

}
