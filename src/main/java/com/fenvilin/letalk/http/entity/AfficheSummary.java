/*
 * Holds a summary row of an announcement (counts, read flag, title, start time and type image). It
 * is filled from JSON by Gson, created empty through the no-argument constructor, or rebuilt from
 * a Parcel. Equality and hash code depend on id alone, so two summaries with the same id count as
 * the same item in sets, maps or list lookups, whatever their other fields hold.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AfficheSummary implements Parcelable{
    @SerializedName("acceptTotal")
    public int acceptTotal;
    @SerializedName("content")
    public String content;
    @SerializedName("createdName")
    public String createdName;
    /**
     * The JSON key file fills isFile and the key read fills hasRead. Both are primitives, so a
     * missing key leaves them false.
     */
    @SerializedName("file")
    public boolean isFile;
    @SerializedName("id")
    public String id;
    @SerializedName("modifiedOn ")
    public String modifiedOn;
    @SerializedName("read")
    public boolean hasRead;
    @SerializedName("readTotal")
    public int readTotal;
    @SerializedName("start")
    public long start;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
    @SerializedName("total")
    public int total;

    @SerializedName("typeImage")
    public String typeImage;

    /**
     * Gives a plain empty instance; building from a Parcel goes through CREATOR instead.
     */
    public AfficheSummary() {
    }

    protected AfficheSummary(Parcel in) {
        this.acceptTotal = in.readInt();
        this.content = in.readString();
        this.createdName = in.readString();
        // Booleans travel as one byte, and any non-zero byte reads as true.
        this.isFile = in.readByte() != 0;
        this.id = in.readString();
        this.modifiedOn = in.readString();
        this.hasRead = in.readByte() != 0;
        this.readTotal = in.readInt();
        this.start = in.readLong();
        this.title = in.readString();
        this.type = in.readInt();
        this.total = in.readInt();
        this.typeImage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.acceptTotal);
        dest.writeString(this.content);
        dest.writeString(this.createdName);
        dest.writeByte(this.isFile ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.modifiedOn);
        dest.writeByte(this.hasRead ? (byte) 1 : (byte) 0);
        dest.writeInt(this.readTotal);
        dest.writeLong(this.start);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeInt(this.total);
        dest.writeString(this.typeImage);
    }

    public static final Creator<AfficheSummary> CREATOR = new Creator<AfficheSummary>() {
        @Override
        public AfficheSummary createFromParcel(Parcel source) {
            return new AfficheSummary(source);
        }

        @Override
        public AfficheSummary[] newArray(int size) {
            return new AfficheSummary[size];
        }
    };

    /**
     * Compares ids only, and two summaries whose ids are both null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AfficheSummary that = (AfficheSummary) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal objects get equal hash codes. A null id
        // hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints every field except total, with m-prefixed labels.
        return "AfficheSummary{" +
                "mAcceptTotal=" + acceptTotal +
                ", mContent='" + content + '\'' +
                ", mCreatedName='" + createdName + '\'' +
                ", mIsFile=" + isFile +
                ", mId='" + id + '\'' +
                ", mModifiedOn='" + modifiedOn + '\'' +
                ", mHasRead=" + hasRead +
                ", mReadTotal=" + readTotal +
                ", mStart=" + start +
                ", mTitle='" + title + '\'' +
                ", mType=" + type +
                ", mTypeImage='" + typeImage + '\'' +
                '}';
    }
}
