/*
 * Gathers a user's full profile from JSON: experience and leke counters, names, contact fields,
 * sex and a cancellation flag, plus lists of managed, taught and student classes, children,
 * subjects, parents, role-school entries and oauth bindings. As a Parcelable it writes the scalar
 * fields first, then the eight lists, then isCanceled, in an order that differs from declaration;
 * the Parcel constructor must follow that order exactly. List elements are parcelled by their own
 * CREATORs, so changing the parcel layout of UserClass, UserChildInfo or UserParentInfo also
 * changes this one.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.http.entity.setting.Oauth;

import java.util.ArrayList;
import java.util.List;

/***
 * 用户详细信息
 */

public class UserDetail implements Parcelable {

    @SerializedName("expVal")
    public long expVal;

    @SerializedName("lekeVal")
    public long lekeVal;

    /**
     * 用户id
     */
    @SerializedName("userId")
    public long userId;

    /**
     * 用户头像生成的url
     */
    @SerializedName("photo")
    public String photoUrl;

    /**
     * 用户登陆名
     */
    @SerializedName("loginName")
    public String loginName;
    /**
     * 用户真实信息
     */
    @SerializedName("userName")
    public String userName;

    @SerializedName("isCanceled")
    public int isCanceled;

    @SerializedName("nick")
    public String nick;

    /**
     * 为空时写入 Parcel 的值为 3
     */
    @SerializedName("sex")
    public Integer sex;

    @SerializedName("englishName")
    public String englishName;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;

    @SerializedName("remark")
    public String remark;

    @SerializedName("unauthEmail")
    public String unauthEmail;

    /**
     * Starts as an empty list, so an instance built with the no-arg constructor can be iterated
     * safely. A list written to the parcel as null, however, reads back as null, not empty.
     */
    @SerializedName("oauth")
    public List<Oauth> oauth = new ArrayList<>();

    /**
     * 班主任class
     */
    @SerializedName("manageClassList")
    public List<UserClass> manageClassList = new ArrayList<>();

    /**
     * This annotation binds to teachClassList even though a Javadoc block sits between them, so
     * the JSON key teachClassList fills this field.
     */
    @SerializedName("teachClassList")

    /**
     * 任课教室
     */
    public List<UserClass> teachClassList = new ArrayList<>();

    /**
     * 孩子
     */
    @SerializedName("childrenList")
    public List<UserChildInfo> childrenList = new ArrayList<>();

    /**
     * 学科
     */
    @SerializedName("subjectList")
    public List<UserSubjectInfo> subjectList = new ArrayList<>();

    /**
     * 班级列表
     */
    @SerializedName("studentClassList")
    public List<UserClass> studentClassList = new ArrayList<>();

    /**
     * 家长
     */
    @SerializedName("parentList")
    public List<UserParentInfo> parentList = new ArrayList<>();


    @SerializedName("nowRoleSchoolList")
    public List<RoleSchoolInfo> nowRoleSchoolList = new ArrayList<>();


    public UserDetail() {

    }


    /**
     * Reads userId and photoUrl before expVal and lekeVal, even though those two are declared
     * first. Only the order in writeToParcel counts.
     */
    protected UserDetail(Parcel in) {
        userId = in.readLong();
        photoUrl = in.readString();
        expVal = in.readLong();
        lekeVal = in.readLong();
        loginName = in.readString();
        userName = in.readString();
        nick = in.readString();
        // readInt always yields a value, so sex is never null after a parcel. A null sex sent out
        // comes back as 3.
        sex = in.readInt();
        englishName = in.readString();
        phone = in.readString();
        email = in.readString();
        remark = in.readString();
        unauthEmail = in.readString();
        // The eight lists must be read in the same order they are written: manage, teach,
        // children, subject, studentClass, parent, nowRoleSchool, oauth.
        manageClassList = in.createTypedArrayList(UserClass.CREATOR);
        teachClassList = in.createTypedArrayList(UserClass.CREATOR);
        childrenList = in.createTypedArrayList(UserChildInfo.CREATOR);
        subjectList = in.createTypedArrayList(UserSubjectInfo.CREATOR);
        studentClassList = in.createTypedArrayList(UserClass.CREATOR);
        parentList = in.createTypedArrayList(UserParentInfo.CREATOR);
        nowRoleSchoolList = in.createTypedArrayList(RoleSchoolInfo.CREATOR);
        oauth = in.createTypedArrayList(Oauth.CREATOR);
        isCanceled = in.readInt();
    }

    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(userId);
        parcel.writeString(photoUrl);
        parcel.writeLong(expVal);
        parcel.writeLong(lekeVal);
        parcel.writeString(loginName);
        parcel.writeString(userName);
        parcel.writeString(nick);
        // A null Integer would throw when unboxed. For example, sex null writes 3 and sex 1 writes
        // 1.
        parcel.writeInt(sex == null ? 3 : sex);
        parcel.writeString(englishName);
        parcel.writeString(phone);
        parcel.writeString(email);
        parcel.writeString(remark);
        parcel.writeString(unauthEmail);
        // writeTypedList accepts a null list and writes a marker, which createTypedArrayList turns
        // back into null on the reading side.
        parcel.writeTypedList(manageClassList);
        parcel.writeTypedList(teachClassList);
        parcel.writeTypedList(childrenList);
        parcel.writeTypedList(subjectList);
        parcel.writeTypedList(studentClassList);
        parcel.writeTypedList(parentList);
        parcel.writeTypedList(nowRoleSchoolList);
        parcel.writeTypedList(oauth);
        parcel.writeInt(isCanceled);
    }
}
