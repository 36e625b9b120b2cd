/*
 * Member-verification message that Gson fills from JSON and Android components pass along as a
 * Parcelable. The private constructor reads the six fields in exactly the order writeToParcel
 * writes them, and other classes reach that constructor only through CREATOR.
 */
package com.fenvilin.letalk.http.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 说明 ：鉴权消息的实体类
 */
public class VerifyMemberMessageEntity implements Parcelable {

    /**
     * Android's Parcelable contract needs this public static CREATOR; the framework calls it to
     * rebuild single messages and arrays of them.
     */
    public static final Creator<VerifyMemberMessageEntity> CREATOR = new Creator<VerifyMemberMessageEntity>() {
        @Override
        public VerifyMemberMessageEntity createFromParcel(Parcel in) {
            return new VerifyMemberMessageEntity(in);
        }

        @Override
        public VerifyMemberMessageEntity[] newArray(int size) {
            return new VerifyMemberMessageEntity[size];
        }
    };

    @SerializedName("inviter")
    public long inviterId;                 //邀请人的ID

    @SerializedName("inviterName")
    public String inviterName;                 //邀请人的名字

    @SerializedName("invitee")
    public long inviteeId;                   //被邀请人的ID

    @SerializedName("inviteeName")
    public String inviteeName;                 //被邀请人的名字

    @SerializedName("status")
    public int status;                       //鉴权的状态

    @SerializedName("checker")
    public long checkerId;                    //批准鉴权的人的ID


    /**
     * Read order and types must match writeToParcel field for field; a mismatch shifts every later
     * read and corrupts the rebuilt message.
     */
    private VerifyMemberMessageEntity(Parcel parcel) {
        inviterId = parcel.readLong();
        inviterName = parcel.readString();
        inviteeId = parcel.readLong();
        inviteeName = parcel.readString();
        status = parcel.readInt();
        checkerId = parcel.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(inviterId);
        parcel.writeString(inviterName);
        parcel.writeLong(inviteeId);
        parcel.writeString(inviteeName);
        parcel.writeInt(status);
        parcel.writeLong(checkerId);
    }
}
