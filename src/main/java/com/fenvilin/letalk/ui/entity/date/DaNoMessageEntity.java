/*
 * A date-list item that carries only a text, travels through a Parcel as that single string, and
 * compares by that text.
 */
package com.fenvilin.letalk.ui.entity.date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 没有消息
 */

public class DaNoMessageEntity extends DateEntity implements Parcelable {

    public String text;

    public DaNoMessageEntity(String text) {
        this.text = text;
    }

    protected DaNoMessageEntity(Parcel in) {
        // Reads the one string that writeToParcel wrote; a null text survives the round trip as
        // null.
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
    public int getItemType() {
        return 3;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DaNoMessageEntity)) return false;

        DaNoMessageEntity that = (DaNoMessageEntity) o;

        // Two instances are equal when both texts are null or both are equal; hashCode follows the
        // same rule and gives 0 for null.
        return text != null ? text.equals(that.text) : that.text == null;
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }

}
