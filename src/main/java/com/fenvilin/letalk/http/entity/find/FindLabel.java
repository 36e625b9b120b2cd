/*
 * Describes one discover tag: its id, its name and a list of FindSubLabel entries, mapped from
 * JSON by Gson and passed through Parcels. The sub-label list is written as a typed list and
 * rebuilt with FindSubLabel.CREATOR, so each element goes through FindSubLabel's own parcel code.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindLabel implements Parcelable {

    @SerializedName("id")
    private int mLabelId;
    @SerializedName("tagName")
    private String mLabelName;
    @SerializedName("discoverAppConfigDTOS")
    private List<FindSubLabel> mFindSubLabelList;

    private FindLabel(Parcel in) {
        mLabelId = in.readInt();
        mLabelName = in.readString();
        // A list written as null by writeTypedList comes back as null here, and an empty list
        // comes back as an empty ArrayList. Callers of getSubLabelList must therefore handle null.
        mFindSubLabelList = in.createTypedArrayList(FindSubLabel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLabelId);
        dest.writeString(mLabelName);
        dest.writeTypedList(mFindSubLabelList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabelName() {
        return mLabelName;
    }

    public List<FindSubLabel> getSubLabelList() {
        return mFindSubLabelList;
    }

    public static final Creator<FindLabel> CREATOR = new Creator<FindLabel>() {
        @Override
        public FindLabel createFromParcel(Parcel in) {
            return new FindLabel(in);
        }

        @Override
        public FindLabel[] newArray(int size) {
            return new FindLabel[size];
        }
    };

    @Override
    public String toString() {
        return "FindLabel{" +
                "mLabelId=" + mLabelId +
                ", mLabelName='" + mLabelName + '\'' +
                ", mFindSubLabelList=" + mFindSubLabelList +
                '}';
    }
}
