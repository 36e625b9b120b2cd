/*
 * Holds a widget's id and its name, taken from the JSON key tagName. It carries both through
 * Parcels by writing the int first and then the string.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FindWidget implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("tagName")
    private String mWidgetName;

    /**
     * Must read in the same order writeToParcel writes: the id first, then the name.
     */
    private FindWidget(Parcel in) {
        mId = in.readInt();
        mWidgetName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mWidgetName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return mId;
    }

    public String getWidgetName() {
        return mWidgetName;
    }

    public static final Creator<FindWidget> CREATOR = new Creator<FindWidget>() {
        @Override
        public FindWidget createFromParcel(Parcel in) {
            return new FindWidget(in);
        }

        @Override
        public FindWidget[] newArray(int size) {
            return new FindWidget[size];
        }
    };

    @Override
    public String toString() {
        // The id is labelled mWidgetId in the log output, though the field is named mId.
        return "FindWidget{" +
                "mWidgetId=" + mId +
                ", mWidgetName='" + mWidgetName + '\'' +
                '}';
    }
}
