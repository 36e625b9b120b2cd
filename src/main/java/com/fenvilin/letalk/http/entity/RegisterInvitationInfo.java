/*
 * Carries what a registration invitation offers: its type, the department and role choices, the
 * question texts, and the school and class names, as read from JSON. It travels between Android
 * components as a Parcelable. The parcel constructor and writeToParcel keep the same six-field
 * order, and the two typed lists rely on the CREATOR of each element type.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RegisterInvitationInfo implements Parcelable {
    @SerializedName("invitationType")
    public int invitationType;
    @SerializedName("depList")
    public List<InvitationCodeInfoNoStu> departments = new ArrayList<>();
    @SerializedName("roleList")
    public List<RoleChoice> roles = new ArrayList<>();
    @SerializedName("questions")
    public List<String> questions = new ArrayList<>();
    @SerializedName("schoolName")
    public String schoolName;
    @SerializedName("className")
    public String className;

    /**
     * The list initializers still run here, but each list is overwritten by what the parcel holds;
     * a list written as null reads back as null rather than empty.
     */
    protected RegisterInvitationInfo(Parcel in) {
        invitationType = in.readInt();
        departments = in.createTypedArrayList(InvitationCodeInfoNoStu.CREATOR);
        roles = in.createTypedArrayList(RoleChoice.CREATOR);
        questions = in.createStringArrayList();
        schoolName = in.readString();
        className = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(invitationType);
        dest.writeTypedList(departments);
        dest.writeTypedList(roles);
        dest.writeStringList(questions);
        dest.writeString(schoolName);
        dest.writeString(className);
    }

    @Override
    public int describeContents() {
        return 0;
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
}
