package com.fenvilin.letalk.http.entity.setting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友备注信息
 */

public class RemarkInfo implements Parcelable {

    public long groupId;
    public long peerId;
    public String remark;

    /**
     * Parameter order is peerId, groupId, remark, which differs from the field declaration order.
     */
    public RemarkInfo(long peerId, long groupId, String remark) {
        this.peerId = peerId;
        this.groupId = groupId;
        this.remark = remark;
    }

    /**
     * Reads must follow writeToParcel's order exactly: peerId, groupId, then the remark.
     */
    protected RemarkInfo(Parcel in) {
        peerId=in.readLong();
        groupId=in.readLong();
        remark=in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(peerId);
        dest.writeLong(groupId);
        dest.writeString(remark);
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
