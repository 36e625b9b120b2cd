/*
 * Wraps the nowRoleSchoolList array of a JSON response as a list of FindRoleSchool and passes it
 * through Parcels. Each element is written and rebuilt by FindRoleSchool's own parcel code through
 * its CREATOR.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindRoleSchoolList implements Parcelable {

    @SerializedName("nowRoleSchoolList")
    private List<FindRoleSchool> mNowRoleSchoolList;

    private FindRoleSchoolList(Parcel in) {
        // A list written as null is read back as null. getNowRoleSchoolList may therefore return
        // null as well as an empty list.
        mNowRoleSchoolList = in.createTypedArrayList(FindRoleSchool.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mNowRoleSchoolList);
    }

    @Override
    public String toString() {
        return "FindRoleSchoolList{" +
                "mNowRoleSchoolList=" + mNowRoleSchoolList +
                '}';
    }

    public List<FindRoleSchool> getNowRoleSchoolList() {
        return mNowRoleSchoolList;
    }

    public static final Creator<FindRoleSchoolList> CREATOR = new Creator<FindRoleSchoolList>() {
        @Override
        public FindRoleSchoolList createFromParcel(Parcel in) {
            return new FindRoleSchoolList(in);
        }

        @Override
        public FindRoleSchoolList[] newArray(int size) {
            return new FindRoleSchoolList[size];
        }
    };
}
