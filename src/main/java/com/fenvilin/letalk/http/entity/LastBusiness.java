package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Latest business notice
 *
 */
public class LastBusiness implements Parcelable {
    /**
     * notice content
     */
    @SerializedName(value = "content")
    public String content;
    @SerializedName(value = "coverImg")
    public String coverImage;
    /**
     * notice create time
     */
    @SerializedName(value = "createdOn")
    public String createdOn;
    @SerializedName(value = "id")
    public String id;
    /**
     * notice number
     */
    @SerializedName(value = "total")
    public int total;
    /**
     * business notice number
     */
    @SerializedName(value = "todoTotal")
    public int todoTotal;
    /**
     * notice typeid
     */
    @SerializedName(value = "typeId")
    public int typeId;
    /**
     * notice type name
     */
    @SerializedName(value = "typeName")
    public String typeName;
    /**
     * 通知标题
     */
    @SerializedName(value = "title")
    public String title;

    /**
     * Is notice switch
     */
    @SerializedName(value = "switchImage")
    public String switchImage;

    public LastBusiness() {
    }

    private LastBusiness(Parcel in) {
        // Reads ten values in writeToParcel's order: four strings, then three ints, then three
        // strings. Any change to one side must also be made to the other.
        content = in.readString();
        coverImage = in.readString();
        createdOn = in.readString();
        id = in.readString();
        total = in.readInt();
        todoTotal = in.readInt();
        typeId = in.readInt();
        typeName = in.readString();
        title = in.readString();
        switchImage = in.readString();
    }

    public static final Creator<LastBusiness> CREATOR = new Creator<LastBusiness>() {
        @Override
        public LastBusiness createFromParcel(Parcel in) {
            return new LastBusiness(in);
        }

        @Override
        public LastBusiness[] newArray(int size) {
            return new LastBusiness[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(coverImage);
        dest.writeString(createdOn);
        dest.writeString(id);
        dest.writeInt(total);
        dest.writeInt(todoTotal);
        dest.writeInt(typeId);
        dest.writeString(typeName);
        dest.writeString(title);
        dest.writeString(switchImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix and differ from the field names (mCoverImg for coverImage,
        // mSwithchImage for switchImage), so search logs by these labels, not by field names. Null
        // fields print as null.
        return "LastBusiness{" +
                "mContent='" + content + '\'' +
                ", mCoverImg='" + coverImage + '\'' +
                ", mCreatedOn='" + createdOn + '\'' +
                ", mId='" + id + '\'' +
                ", mTotal=" + total +
                ", mTodoTotal=" + todoTotal +
                ", mTypeId=" + typeId +
                ", mTypeName='" + typeName + '\'' +
                ", mTitle='" + title + '\'' +
                ", mSwithchImage='" + switchImage + '\'' +
                '}';
    }
}
