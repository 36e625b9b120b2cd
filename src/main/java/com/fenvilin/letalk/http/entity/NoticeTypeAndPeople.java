/*
 * Pairs a notice type's id and name with the list of Role entries tied to it, plus a selected
 * flag. Gson fills the annotated fields, and the Parcel carries all four.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoticeTypeAndPeople implements Parcelable {
    public boolean selected = Boolean.FALSE;
    @SerializedName("afficheTypeId")
    public int afficheTypeId;
    @SerializedName("afficheTypeName")
    public String afficheTypeName;
    @SerializedName("roleList")
    public List<Role> roleList;


    public NoticeTypeAndPeople() {
    }


    protected NoticeTypeAndPeople(Parcel in) {
        afficheTypeId = in.readInt();
        afficheTypeName = in.readString();
        // roleList is rebuilt through Role.CREATOR before the selected byte is read, which matches
        // the order in writeToParcel.
        roleList = in.createTypedArrayList(Role.CREATOR);
        selected = in.readByte() != 0;
    }

    public static final Creator<NoticeTypeAndPeople> CREATOR = new Creator<NoticeTypeAndPeople>() {
        @Override
        public NoticeTypeAndPeople createFromParcel(Parcel in) {
            return new NoticeTypeAndPeople(in);
        }

        @Override
        public NoticeTypeAndPeople[] newArray(int size) {
            return new NoticeTypeAndPeople[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(afficheTypeId);
        parcel.writeString(afficheTypeName);
        parcel.writeTypedList(roleList);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
