/*
 * Gathers a user's profile together with the classes they manage, teach or attend, their children,
 * subjects, parents and role-school pairs, as Gson reads them from JSON. As a Parcelable it writes
 * the scalar fields first and then seven typed lists. Each list uses its element type's own parcel
 * format, so a layout change in any nested entity also affects this one. The Parcel constructor
 * must read in exactly the order writeToParcel writes.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserDetail implements Parcelable {

    @SerializedName("userId")
    public long userId;

    @SerializedName("photo")
    public String photo;

    @SerializedName("expVal")
    public long expVal;

    @SerializedName("lekeVal")
    public long lekeVal;

    /**
     * The JSON key loginName fills leNum, and the key userName fills realName.
     */
    @SerializedName("loginName")
    public String leNum;

    @SerializedName("userName")
    public String realName;

    @SerializedName("nick")
    public String nick;

    @SerializedName("englishName")
    public String englishName;

    @SerializedName("sex")
    public Integer sex;// 为空时写入 Parcel 的值为 3

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;

    @SerializedName("unauthEmail")
    public String unAuthEmail;

    @SerializedName("remark")
    public String remak;

    /**
     * Each list starts empty, but a list set to null is written as null and reads back as null.
     */
    @SerializedName("manageClassList")
    public List<UserClass> managerClassList = new ArrayList<>();

    @SerializedName("teachClassList")
    public List<UserClass> teachClassList = new ArrayList<>();

    @SerializedName("childrenList")
    public List<UserChildInfo> childrenList = new ArrayList<>();

    @SerializedName("subjectList")
    public List<UserSubjectInfo> subjectList = new ArrayList<>();

    @SerializedName("studentClassList")
    public List<UserClass> studentClassList = new ArrayList<>();

    @SerializedName("parentList")
    public List<UserParentInfo> parentList = new ArrayList<>();

    @SerializedName("nowRoleSchoolList")
    public List<RoleSchoolInfo> roleSchoolInfos = new ArrayList<>();

    /**
     * Leaves remak at null and all seven lists at their empty defaults.
     */
    public UserDetail(long userId, String photo, long expVal, long lekeVal, String leNum, String realName, String nick, String englishName, Integer sex, String phone, String email, String unAuthEmail) {
        this.userId = userId;
        this.photo = photo;
        this.expVal = expVal;
        this.lekeVal = lekeVal;
        this.leNum = leNum;
        this.realName = realName;
        this.nick = nick;
        this.englishName = englishName;
        this.sex = sex;
        this.phone = phone;
        this.email = email;
        this.unAuthEmail = unAuthEmail;
    }

    protected UserDetail(Parcel in) {
        userId = in.readLong();
        photo = in.readString();
        expVal = in.readLong();
        lekeVal = in.readLong();
        leNum = in.readString();
        realName = in.readString();
        nick = in.readString();
        // Read as a plain int, so a null sex written as its placeholder comes back as that number,
        // not as null. It also sits before englishName to match the write order.
        sex = in.readInt();
        englishName = in.readString();
        phone = in.readString();
        email = in.readString();
        remak = in.readString();
        unAuthEmail = in.readString();
        // Lists come back in the written order: managed, taught, children, subjects, student
        // classes, parents, role schools. Swapping two of the UserClass lists would not fail; it
        // would silently mix them up.
        managerClassList = in.createTypedArrayList(UserClass.CREATOR);
        teachClassList = in.createTypedArrayList(UserClass.CREATOR);
        childrenList = in.createTypedArrayList(UserChildInfo.CREATOR);
        subjectList = in.createTypedArrayList(UserSubjectInfo.CREATOR);
        studentClassList = in.createTypedArrayList(UserClass.CREATOR);
        parentList = in.createTypedArrayList(UserParentInfo.CREATOR);
        roleSchoolInfos = in.createTypedArrayList(RoleSchoolInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(photo);
        dest.writeLong(expVal);
        dest.writeLong(lekeVal);
        dest.writeString(leNum);
        dest.writeString(realName);
        dest.writeString(nick);
        // Passing a null Integer straight to writeInt would throw on unboxing, so null is swapped
        // for a placeholder first.
        dest.writeInt(sex == null ? 3 : sex);
        dest.writeString(englishName);
        dest.writeString(phone);
        dest.writeString(email);
        // remak is written after email and before unAuthEmail, the same order the Parcel
        // constructor reads.
        dest.writeString(remak);
        dest.writeString(unAuthEmail);
        dest.writeTypedList(managerClassList);
        dest.writeTypedList(teachClassList);
        dest.writeTypedList(childrenList);
        dest.writeTypedList(subjectList);
        dest.writeTypedList(studentClassList);
        dest.writeTypedList(parentList);
        dest.writeTypedList(roleSchoolInfos);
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
}
