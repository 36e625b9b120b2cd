/*
 * A named group of Range entries that Gson fills from the keys groupId, groupName and list, and
 * that can be passed between Android components as a Parcelable.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.setting.Range;

import java.util.ArrayList;
import java.util.List;

public class RangeGroup implements Parcelable{
    @SerializedName(value = "groupId")
    public int groupId;
    @SerializedName(value = "groupName")
    public String groupName;
    @SerializedName(value = "list")
    public List<Range> ranges = new ArrayList<Range>();

    public RangeGroup() {
    }

    /**
     * Reads the fields in the exact order that writeToParcel writes them: id, name, then the typed
     * range list. Changing one side without the other corrupts every later read.
     */
    private RangeGroup(Parcel parcel) {
        groupId = parcel.readInt();
        groupName = parcel.readString();
        ranges = parcel.createTypedArrayList(Range.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(groupId);
        parcel.writeString(groupName);
        parcel.writeTypedList(ranges);
    }

    /**
     * Android uses this to rebuild groups from a parcel, one at a time or as arrays.
     */
    public static final Parcelable.Creator<RangeGroup> CREATOR
            = new Parcelable.Creator<RangeGroup>() {
        @Override
        public RangeGroup createFromParcel(Parcel in) {
            return new RangeGroup(in);
        }

        @Override
        public RangeGroup[] newArray(int size) {
            return new RangeGroup[size];
        }
    };
}
