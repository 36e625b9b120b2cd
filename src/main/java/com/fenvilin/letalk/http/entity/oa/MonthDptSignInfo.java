/*
 * Holds one person's sign count and sign type for a month within a department; Gson parses it, and
 * Android components pass it as a Parcelable.
 */
package com.fenvilin.letalk.http.entity.oa;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;


public class MonthDptSignInfo implements Parcelable {

    @SerializedName(value = "dptName")
    private String dptName;
    @SerializedName(value = "lekeUserId")
    private long lekeUserId;
    @SerializedName(value = "signCount")
    private int signCount;
    /**
     * signType is stored and written to the parcel, but this class has no accessor for it.
     */
    @SerializedName(value = "signType")
    private int signType;
    @SerializedName(value = "userName")
    private String userName;
    @SerializedName(value = "month")
    private String month;

    public String getDptName() {
        return dptName;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public int getSignCount() {
        return signCount;
    }

    public String getUserName() {
        return userName;
    }

    public String getMonth() {
        return month;
    }

    /**
     * CREATOR rebuilds instances through the protected constructor, since the class has no public
     * constructor.
     */
    public static final Creator<MonthDptSignInfo> CREATOR = new Creator<MonthDptSignInfo>() {
        @Override
        public MonthDptSignInfo createFromParcel(Parcel source) {
            return new MonthDptSignInfo(source);
        }

        @Override
        public MonthDptSignInfo[] newArray(int size) {
            return new MonthDptSignInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel order is dptName, lekeUserId, month, signCount, signType, userName, which differs
     * from the declaration order. The Parcel constructor reads the same sequence, so any change
     * must be made in both places, or the later values shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dptName);
        dest.writeLong(this.lekeUserId);
        dest.writeString(this.month);
        dest.writeInt(this.signCount);
        dest.writeInt(this.signType);
        dest.writeString(this.userName);
    }

    protected MonthDptSignInfo(Parcel in) {
        this.dptName = in.readString();
        this.lekeUserId = in.readLong();
        this.month = in.readString();
        this.signCount = in.readInt();
        this.signType = in.readInt();
        this.userName = in.readString();
    }

}
