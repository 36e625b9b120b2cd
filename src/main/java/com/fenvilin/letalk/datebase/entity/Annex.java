/*
 * Describes one notice attachment by name, url, size, file type and the uuid of the notice it
 * belongs to, and carries it as a Parcelable.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Annex implements Parcelable {
    public Annex() {}

    public Annex(String annunciateUuid, String name, long size, String url, String fileType) {
        this.annunciateUuid = annunciateUuid;
        this.name = name;
        this.size = size;
        this.url = url;
        this.fileType = fileType;
    }

    public String annunciateUuid;
    public String name;
    public String url;
    public long size;
    public String fileType;

    /**
     * Reads name, url, size, fileType and annunciateUuid in writeToParcel's order, which differs
     * from the public constructor's argument order, so both parcel methods must change together.
     */
    protected Annex(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
        this.size = in.readLong();
        this.fileType = in.readString();
        this.annunciateUuid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeLong(this.size);
        dest.writeString(this.fileType);
        dest.writeString(this.annunciateUuid);
    }

    public static final Parcelable.Creator<Annex> CREATOR = new Parcelable.Creator<Annex>() {
        @Override
        public Annex createFromParcel(Parcel source) {
            return new Annex(source);
        }

        @Override
        public Annex[] newArray(int size) {
            return new Annex[size];
        }
    };
}
