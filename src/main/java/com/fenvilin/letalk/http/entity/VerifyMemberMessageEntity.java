/*
 * Carries a member verification message: who invited whom, by id and name, a status code, and the
 * id under the checker key, decoded from JSON and parcelled for passing between Android
 * components. The six fields are written and read in one fixed order (long, string, long, string,
 * int, long), and both sides must match it.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VerifyMemberMessageEntity implements Parcelable {
    /**
     * The JSON keys inviter, invitee and checker hold numeric ids, mapped here to long fields
     * whose names add the Id suffix.
     */
    @SerializedName("inviter")
    public long inviterId;
    @SerializedName("inviterName")
    public String inviterName;
    @SerializedName("invitee")
    public long inviteeId;
    @SerializedName("inviteeName")
    public String inviteeName;
    @SerializedName("status")
    public int status;
    @SerializedName("checker")
    public long checkerId;

    public VerifyMemberMessageEntity() {

    }

    protected VerifyMemberMessageEntity(Parcel in) {
        inviterId = in.readLong();
        inviterName = in.readString();
        inviteeId = in.readLong();
        inviteeName = in.readString();
        status = in.readInt();
        checkerId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(inviterId);
        dest.writeString(inviterName);
        dest.writeLong(inviteeId);
        dest.writeString(inviteeName);
        dest.writeInt(status);
        dest.writeLong(checkerId);
    }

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
}
