/*
 * Summarises one announcement for a list: accept and read counts, total, title, content, author
 * name, read and file flags, start, type and type image, as read from JSON. It passes between
 * components as a Parcelable. Equality and hashing use only the id, so an updated copy of the same
 * announcement matches its older entry in lists and hash sets.
 */
package com.fenvilin.letalk.http.entity.affiche;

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
    @SerializedName("file")
    public boolean file;
    @SerializedName("id")
    public String id;
    @SerializedName("modifiedOn ")
    public String modifiedOn;
    @SerializedName("read")
    public boolean read;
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
     * Needed because declaring the Parcel constructor removes the implicit no-argument
     * constructor.
     */
    public AfficheSummary() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two booleans travel as single bytes, 1 for true and 0 for false; the read order here
     * must mirror writeToParcel exactly.
     */
    protected AfficheSummary(Parcel in) {
        acceptTotal = in.readInt();
        content = in.readString();
        createdName = in.readString();
        file = in.readByte() != 0;
        id = in.readString();
        modifiedOn = in.readString();
        read = in.readByte() != 0;
        readTotal = in.readInt();
        start = in.readLong();
        title = in.readString();
        type = in.readInt();
        total = in.readInt();
        typeImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(acceptTotal);
        dest.writeString(content);
        dest.writeString(createdName);
        dest.writeByte((byte) (file ? 1 : 0));
        dest.writeString(id);
        dest.writeString(modifiedOn);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeInt(readTotal);
        dest.writeLong(start);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(total);
        dest.writeString(typeImage);
    }

    public static final Creator<AfficheSummary> CREATOR = new Creator<AfficheSummary>() {
        @Override
        public AfficheSummary createFromParcel(Parcel in) {
            return new AfficheSummary(in);
        }

        @Override
        public AfficheSummary[] newArray(int size) {
            return new AfficheSummary[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this ==  obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // True when both ids are null or both are equal strings. Every other field, such as read
        // or readTotal, is ignored, so a summary whose read flag has changed still equals the old
        // one.
        return !(id != null ? !id.equals(((AfficheSummary) obj).id) : ((AfficheSummary) obj).id != null);
    }

    @Override
    public int hashCode() {
        // Uses the id alone, matching equals, so equal summaries always hash the same; a null id
        // hashes to 0.
        int result = id != null ? id.hashCode() : 0;

        return result;
    }

    @Override
    public String toString() {
        // The printed labels differ from the field names, and total is not printed.
        return "AfficheSummary{" +
                "mAcceptTotal=" + acceptTotal +
                ", mContent='" + content + '\'' +
                ", mCreatedName='" + createdName + '\'' +
                ", mIsFile=" + file +
                ", mId='" + id + '\'' +
                ", mModifiedOn='" + modifiedOn + '\'' +
                ", mHasRead=" + read +
                ", mReadTotal=" + readTotal +
                ", mStart=" + start +
                ", mTitle='" + title + '\'' +
                ", mType=" + type +
                ", mTypeImage='" + typeImage + '\'' +
                '}';
    }
}
