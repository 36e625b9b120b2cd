package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友备注信息
 */

public class RemarkInfo implements Parcelable {

    public long groupId;
    public long userId;
    public String remak;

    /**
     * Parameter order is userId, groupId, remark, which differs from the field declaration order.
     */
    public RemarkInfo(long userId, long groupId, String remak) {
        this.userId = userId;
        this.groupId = groupId;
        this.remak = remak;
    }

    /**
     * Reads must follow writeToParcel's order exactly: userId, groupId, then the remark.
     */
    protected RemarkInfo(Parcel in) {
        userId=in.readLong();
        groupId=in.readLong();
        remak=in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(groupId);
        dest.writeString(remak);
    }

    public static final Creator<RemarkInfo> CREATOR = new Creator<RemarkInfo>() {
        @Override
        public RemarkInfo createFromParcel(Parcel in) {
            return new RemarkInfo(in);
        }

        @Override
        public RemarkInfo[] newArray(int size) {
            return new RemarkInfo[size];
        }
    };
}
