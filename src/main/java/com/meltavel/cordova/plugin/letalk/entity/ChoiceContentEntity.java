/*
 * Holds a contact choice as two lists, departments and users, which are read from JSON and passed
 * between components as a Parcelable. Each list is written as a typed list and rebuilt with its
 * element type's CREATOR, departments first and users second. The constructor must read them in
 * the same order that writeToParcel writes them.
 */
package com.meltavel.cordova.plugin.letalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChoiceContentEntity implements Parcelable {

    @SerializedName(value = "dptList")
    public List<DepartInfo> dptList;

    @SerializedName(value = "userList")
    public List<UserListEntity> userList;

    protected ChoiceContentEntity(Parcel in) {
        // A list written as null is rebuilt as null rather than as an empty list, so readers must
        // handle both cases.
        dptList = in.createTypedArrayList(DepartInfo.CREATOR);
        userList = in.createTypedArrayList(UserListEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written by its own writeToParcel, so DepartInfo and UserListEntity
        // must stay Parcelable with CREATORs that read what they write.
        dest.writeTypedList(dptList);
        dest.writeTypedList(userList);
    }

    public static final Parcelable.Creator<ChoiceContentEntity> CREATOR = new Parcelable.Creator<ChoiceContentEntity>() {
        // 将Parcel对象反序列化为ChoiceContentEntity
        @Override
        public ChoiceContentEntity createFromParcel(Parcel in) {
            return new ChoiceContentEntity(in);
        }

        @Override
        public ChoiceContentEntity[] newArray(int size) {
            return new ChoiceContentEntity[size];
        }
    };

}
