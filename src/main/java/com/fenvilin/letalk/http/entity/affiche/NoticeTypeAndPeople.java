/*
 * Pairs an announcement type id and name with its list of Role entries, plus a selected flag, and
 * passes between components as a Parcelable that keeps the flag.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.contact.Role;

import java.util.List;

public class NoticeTypeAndPeople implements Parcelable {

    @SerializedName("afficheTypeId")
    public int afficheTypeId;

    @SerializedName("afficheTypeName")
    public String afficheTypeName;

    @SerializedName("roleList")
    public List<Role> roleList;

    /**
     * Has no SerializedName and starts false; writeToParcel writes it as a byte, so the selection
     * survives a Parcel round trip.
     */
    public boolean selected = false;

    public NoticeTypeAndPeople() {
    }

    protected NoticeTypeAndPeople(Parcel in) {
        afficheTypeId = in.readInt();
        afficheTypeName = in.readString();
        // Role entries are rebuilt through Role.CREATOR; a null list written by writeTypedList
        // comes back as null.
        roleList = in.createTypedArrayList(Role.CREATOR);
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(afficheTypeId);
        dest.writeString(afficheTypeName);
        dest.writeTypedList(roleList);
        dest.writeByte((byte) (selected ? 1 : 0));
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
}
