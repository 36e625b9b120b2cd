/*
 * Holds what a registration invitation carries: an invitation type, role choices, depList entries,
 * question strings, and school and class names, all filled by Gson. writeToParcel writes depList
 * before roleList, the reverse of their declaration order, and the Parcel constructor reads in
 * that written order. Each nested list is rebuilt through its element type's CREATOR, so
 * InvitationCodeInfoNoStu and RoleChoice must keep their own parcel formats consistent.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：注册邀请码信息
 */
public class RegisterInvitationInfo implements Parcelable {
    @SerializedName("invitationType")
    public int invitationType;
    @SerializedName("roleList")
    public List<RoleChoice> roleList;
    @SerializedName("depList")
    public List<InvitationCodeInfoNoStu> depList;
    @SerializedName("questions")
    public List<String> questions;

    @SerializedName("schoolName")
    public String schoolName;

    @SerializedName("className")
    public String className;


    protected RegisterInvitationInfo(Parcel in) {
        invitationType = in.readInt();
        // Android's createTypedArrayList returns null when writeTypedList was given null. A list
        // missing from the JSON therefore stays null after a parcel round trip; it does not become
        // empty.
        depList = in.createTypedArrayList(InvitationCodeInfoNoStu.CREATOR);
        roleList = in.createTypedArrayList(RoleChoice.CREATOR);
        questions = in.createStringArrayList();
        schoolName = in.readString();
        className = in.readString();
    }

    public static final Creator<RegisterInvitationInfo> CREATOR = new Creator<RegisterInvitationInfo>() {
        @Override
        public RegisterInvitationInfo createFromParcel(Parcel in) {
            return new RegisterInvitationInfo(in);
        }

        @Override
        public RegisterInvitationInfo[] newArray(int size) {
            return new RegisterInvitationInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(invitationType);
        dest.writeTypedList(depList);
        dest.writeTypedList(roleList);
        dest.writeStringList(questions);
        dest.writeString(schoolName);
        dest.writeString(className);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
