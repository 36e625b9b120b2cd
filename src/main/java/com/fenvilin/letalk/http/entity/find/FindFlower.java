/*
 * Holds one flower entry of the discover config. Gson fills it from the JSON keys in the
 * annotations, and it is carried between Android components as a Parcelable. The private
 * constructor reads fields back in exactly the order writeToParcel writes them, so the two must
 * change together. Instances come only from Gson or from CREATOR, and there are getters but no
 * setters.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FindFlower implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("detailHref")
    private String mDetailHref;
    @SerializedName("deductFlower")
    private int mDeductFlower;
    @SerializedName("rewardFlower")
    private int mRewardFlower;

    /**
     * Reads the id, mDetailHref, the deduct count and the reward count in that order. A mismatch
     * with writeToParcel would shift every later value.
     */
    private FindFlower(Parcel in) {
        mId = in.readInt();
        mDetailHref = in.readString();
        mDeductFlower = in.readInt();
        mRewardFlower = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mDetailHref);
        dest.writeInt(mDeductFlower);
        dest.writeInt(mRewardFlower);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return mId;
    }

    public String getDetailHref() {
        return mDetailHref;
    }

    public int getDeductFlower() {
        return mDeductFlower;
    }

    public int getRewardFlower() {
        return mRewardFlower;
    }

    /**
     * Parcel uses this to rebuild instances. newArray only allocates and leaves every slot null.
     */
    public static final Creator<FindFlower> CREATOR = new Creator<FindFlower>() {
        @Override
        public FindFlower createFromParcel(Parcel in) {
            return new FindFlower(in);
        }

        @Override
        public FindFlower[] newArray(int size) {
            return new FindFlower[size];
                }
    };

    @Override
    public String toString() {
        return "FindFlower{" +
                "mId=" + mId +
                ", mDetailHref='" + mDetailHref + '\'' +
                ", mDeductFlower=" + mDeductFlower +
                ", mRewardFlower=" + mRewardFlower +
                '}';
    }
}
