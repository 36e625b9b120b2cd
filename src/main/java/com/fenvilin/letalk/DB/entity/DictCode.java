/*
 * Pairs a numeric id with a name and carries them as a Parcelable, writing and reading the id
 * first and the name second.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.a.a.c_2;

public class DictCode implements Parcelable {
    public DictCode() {
    }

    public DictCode(long id, String name) {
        this.id = id;
        this.name = name;
    }


    @c_2(a = "id")
    public long id;

    @c_2(a = "name")
    public String name;

    /**
     * Must read the long before the string, because writeToParcel writes them in that order.
     */
    protected DictCode(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    public static final Creator<DictCode> CREATOR = new Creator<DictCode>() {
        @Override
        public DictCode createFromParcel(Parcel source) {
            return new DictCode(source);
        }

        @Override
        public DictCode[] newArray(int size) {
            return new DictCode[size];
        }
    };
}
