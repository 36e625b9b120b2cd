/*
 * Represents one role a user holds at a school, as sent in JSON and mapped by Gson. It can also be
 * built in code through the public no-arg constructor and the setters. As a Parcelable it writes
 * thirteen fields in one fixed order, which the private constructor reads back in the same order.
 * Equality and hashing use only the role id, the user id and the role name. Two entries that
 * differ only in school or other fields therefore count as the same.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FindRoleSchool implements Parcelable {

    /**
     * Most ids and flags here are kept as strings, as typed in the JSON mapping. Only mRoleId and
     * mSchoolId are ints, so an object built through the no-arg constructor keeps 0 for either one
     * the JSON lacks.
     */
    @SerializedName("userRoleSchoolId")
    private String mUserRoleSchoolId;
    @SerializedName("userId")
    private String mUserId;
    @SerializedName("roleId")
    private int mRoleId;
    @SerializedName("schoolId")
    private int mSchoolId;
    @SerializedName("roleName")
    private String mRoleName;
    @SerializedName("schoolName")
    private String mSchoolName;
    @SerializedName("schoolNature")
    private String mSchoolNature;
    @SerializedName("isDefault")
    private String mIsDefault; // 是否是默认角色
    @SerializedName("seconddomain")
    private String mSecondDomain;
    @SerializedName("schoolCode")
    private String mSchoolCode;
    @SerializedName("schoolMotto")
    private String mSchoolMotto;
    @SerializedName("organization")
    private String mOrganization;
    @SerializedName("isCheckPhone")
    private String mIsCheckPhone;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setRoleId(int roleId) {
        mRoleId = roleId;
    }

    public void setSchoolId(int schoolId) {
        mSchoolId = schoolId;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public void setSchoolName(String schoolName) {
        mSchoolName = schoolName;
    }

    /**
     * The order is two strings, two ints, then nine strings. It must mirror writeToParcel one to
     * one, since a Parcel keeps no field names.
     */
    private FindRoleSchool(Parcel in) {
        mUserRoleSchoolId = in.readString();
        mUserId = in.readString();
        mRoleId = in.readInt();
        mSchoolId = in.readInt();
        mRoleName = in.readString();
        mSchoolName = in.readString();
        mSchoolNature = in.readString();
        mIsDefault = in.readString();
        mSecondDomain = in.readString();

        mSchoolCode = in.readString();
        mSchoolMotto = in.readString();
        mOrganization = in.readString();
        mIsCheckPhone = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mUserRoleSchoolId);
        dest.writeString(mUserId);
        dest.writeInt(mRoleId);
        dest.writeInt(mSchoolId);
        dest.writeString(mRoleName);
        dest.writeString(mSchoolName);
        dest.writeString(mSchoolNature);
        dest.writeString(mIsDefault);
        dest.writeString(mSecondDomain);
        dest.writeString(mSchoolCode);
        dest.writeString(mSchoolMotto);
        dest.writeString(mOrganization);
        dest.writeString(mIsCheckPhone);
    }

    @Override
    public String toString() {
        return "FindRoleSchool{" +
                "mUserRoleSchoolId='" + mUserRoleSchoolId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mRoleId=" + mRoleId +
                ", mSchoolId=" + mSchoolId +
                ", mRoleName='" + mRoleName + '\'' +
                ", mSchoolName='" + mSchoolName + '\'' +
                ", mSchoolNature='" + mSchoolNature + '\'' +
                ", mIsDefault='" + mIsDefault + '\'' +
                ", mSecondDomain='" + mSecondDomain + '\'' +
                ", mSchoolCode='" + mSchoolCode + '\'' +
                ", mSchoolMotto='" + mSchoolMotto + '\'' +
                ", mOrganization='" + mOrganization + '\'' +
                ", mIsCheckPhone='" + mIsCheckPhone + '\'' +
                '}';
    }

    public String getRoleName() {
        return mRoleName;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getRoleId() {
        return mRoleId;
    }

    public int getSchoolId() {
        return mSchoolId;
    }

    public String getSchoolName() {
        return mSchoolName;
    }

    public static final Creator<FindRoleSchool> CREATOR = new Creator<FindRoleSchool>() {
        @Override
        public FindRoleSchool createFromParcel(Parcel in) {
            return new FindRoleSchool(in);
        }

        @Override
        public FindRoleSchool[] newArray(int size) {
            return new FindRoleSchool[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // If this object's user id or role name is null, only the identical instance, caught
        // above, is equal. A null on the other side simply makes the equals calls below return
        // false.
        if (o == null || getClass() != o.getClass() || mUserId == null || mRoleName == null)
            return false;

        FindRoleSchool that = (FindRoleSchool) o;
        // Example: roleId 3, userId "u1" and roleName "teacher" equal another entry with the same
        // three values, even if their school ids differ.
        return mRoleId == that.mRoleId
                && mUserId.equals(that.mUserId)
                && mRoleName.equals(that.mRoleName);
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, counting nulls as 0, so equal objects
        // share a hash. For example, roleId 2 with both strings null gives 31 * (31 * 2 + 0) + 0 =
        // 1922.
        int result = mRoleId;
        result = 31 * result + (mUserId != null ? mUserId.hashCode() : 0);
        result = 31 * result + (mRoleName != null ? mRoleName.hashCode() : 0);
        return result;
    }

    /**
     * Lets code build an entry by hand through the setters. Fields no setter touches stay null or
     * 0.
     */
    public FindRoleSchool() {
    }
}
