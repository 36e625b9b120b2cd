/*
 * Holds a user's profile as mapped by Gson from JSON keys, and moves it between Android components
 * as a Parcel. writeToParcel writes the scalar fields and then eight typed lists. The Parcel
 * constructor reads them back in exactly that order, so the two methods must change together.
 * Items in the nested lists are built and written by their own CREATOR objects.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.setting.Oauth;

import java.util.ArrayList;
import java.util.List;

public class UserDetail implements Parcelable {
    @SerializedName("userId") public long userId;
    @SerializedName("photo") public String photo;
    @SerializedName("expVal") public long expVal;
    @SerializedName("lekeVal") public long lekeVal;
    @SerializedName("loginName") public String loginName;
    @SerializedName("userName") public String userName;
    @SerializedName("nick") public String nick;
    /**
     * sex is the only boxed number here, so it can be absent, and it is the one field given a
     * fallback when parceled.
     */
    @SerializedName("sex") public Integer sex;
    @SerializedName("englishName") public String englishName;
    @SerializedName("phone") public String phone;
    @SerializedName("email") public String email;
    @SerializedName("remark") public String remark;
    @SerializedName("unauthEmail") public String unauthEmail;
    /**
     * Every list starts empty, so an instance that did not come from a Parcel has non-null lists.
     * The Parcel constructor replaces them with whatever was written, which is null if the list
     * was null when parceled.
     */
    @SerializedName("manageClassList") public List<UserClass> manageClassList = new ArrayList<>();
    @SerializedName("teachClassList") public List<UserClass> teachClassList = new ArrayList<>();
    @SerializedName("childrenList") public List<UserChildInfo> childrenList = new ArrayList<>();
    @SerializedName("subjectList") public List<UserSubjectInfo> subjectList = new ArrayList<>();
    @SerializedName("studentClassList") public List<UserClass> studentClassList = new ArrayList<>();
    @SerializedName("parentList") public List<UserParentInfo> parentList = new ArrayList<>();
    @SerializedName("nowRoleSchoolList") public List<RoleSchoolInfo> nowRoleSchoolList = new ArrayList<>();
    /**
     * The JSON key is oauth, while the field is named oauthList.
     */
    @SerializedName("oauth") public List<Oauth> oauthList = new ArrayList<>();

    /**
     * A Parcel has no field names, so moving one read out of step with writeToParcel shifts every
     * later read.
     */
    protected UserDetail(Parcel source) {
        this.userId = source.readLong();
        this.photo = source.readString();
        this.expVal = source.readLong();
        this.lekeVal = source.readLong();
        this.loginName = source.readString();
        this.userName = source.readString();
        this.nick = source.readString();
        // readInt returns a primitive that is boxed here, so sex is never null after unparceling.
        // A null sex was written as 3 and comes back as 3.
        this.sex = source.readInt();
        this.englishName = source.readString();
        this.phone = source.readString();
        this.email = source.readString();
        this.remark = source.readString();
        this.unauthEmail = source.readString();
        // createTypedArrayList builds a new ArrayList through the element CREATOR, matching
        // writeTypedList on the writing side. The three UserClass lists are told apart only by
        // their position.
        this.manageClassList = source.createTypedArrayList(UserClass.CREATOR);
        this.teachClassList = source.createTypedArrayList(UserClass.CREATOR);
        this.childrenList = source.createTypedArrayList(UserChildInfo.CREATOR);
        this.subjectList = source.createTypedArrayList(UserSubjectInfo.CREATOR);
        this.studentClassList = source.createTypedArrayList(UserClass.CREATOR);
        this.parentList = source.createTypedArrayList(UserParentInfo.CREATOR);
        this.nowRoleSchoolList = source.createTypedArrayList(RoleSchoolInfo.CREATOR);
        this.oauthList = source.createTypedArrayList(Oauth.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.photo);
        dest.writeLong(this.expVal);
        dest.writeLong(this.lekeVal);
        dest.writeString(this.loginName);
        dest.writeString(this.userName);
        dest.writeString(this.nick);
        // A null sex cannot be unboxed for writeInt, so 3 is written in its place.
        dest.writeInt(this.sex == null ? 3 : this.sex);
        dest.writeString(this.englishName);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.remark);
        dest.writeString(this.unauthEmail);
        dest.writeTypedList(manageClassList);
        dest.writeTypedList(teachClassList);
        dest.writeTypedList(childrenList);
        dest.writeTypedList(subjectList);
        dest.writeTypedList(studentClassList);
        dest.writeTypedList(parentList);
        dest.writeTypedList(nowRoleSchoolList);
        dest.writeTypedList(oauthList);
    }

    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel source) {
            return new UserDetail(source);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };
}
