/*
 * Groups a list of Range items under an id and a name as received from JSON, and parcels the whole
 * group, nested ranges included, for passing between Android components.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RangeGroup implements Parcelable{
    @SerializedName("groupId")
    public int groupId;
    @SerializedName("groupName")
    public String groupName;
    @SerializedName("list")
    public List<Range> ranges = new ArrayList<>();

    public RangeGroup(){

    }

    protected RangeGroup(Parcel in) {
        groupId = in.readInt();
        groupName = in.readString();
        ranges = in.createTypedArrayList(Range.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeTypedList(ranges);
    }

    public static final Creator<RangeGroup> CREATOR = new Creator<RangeGroup>() {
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
