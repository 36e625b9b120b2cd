/*
 * Holds one person's sign types for a day within a department; Gson parses it from JSON and
 * Android components pass it as a Parcelable. writeToParcel and the Parcel constructor must handle
 * day, dptName, lekeUserId, signTypeList and userName in the same order.
 */
package com.fenvilin.letalk.http.entity.oa;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;


public class DayDptSignInfo implements Parcelable {

    @SerializedName(value = "day")
    private String day;
    @SerializedName(value = "dptName")
    private String dptName;
    @SerializedName(value = "lekeUserId")
    private long lekeUserId;
    @SerializedName(value = "signTypeList")
    private List<Integer> signTypeList;
    @SerializedName(value = "userName")
    private String userName;


    public String getDptName() {
        return dptName;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public List<Integer> getSignTypeList() {
        return signTypeList;
    }

    public String getUserName() {
        return userName;
    }


    /**
     * Android looks up CREATOR by name to rebuild instances, and it delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<DayDptSignInfo> CREATOR = new Creator<DayDptSignInfo>() {
        @Override
        public DayDptSignInfo createFromParcel(Parcel source) {
            return new DayDptSignInfo(source);
        }

        @Override
        public DayDptSignInfo[] newArray(int size) {
            return new DayDptSignInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.day);
        dest.writeString(this.dptName);
        dest.writeLong(this.lekeUserId);
        dest.writeList(this.signTypeList);
        dest.writeString(this.userName);
    }

    protected DayDptSignInfo(Parcel in) {
        this.day = in.readString();
        this.dptName = in.readString();
        this.lekeUserId = in.readLong();
        // readList appends into an existing list, so a fresh ArrayList is created first; the
        // Integer class loader lets the parcel rebuild the boxed values.
        this.signTypeList = new ArrayList<>();
        in.readList(this.signTypeList, Integer.class.getClassLoader());
        this.userName = in.readString();
    }
}
