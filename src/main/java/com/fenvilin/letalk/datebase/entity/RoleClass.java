/*
 * Describes a department role entry, with its grade and the classes under it, filled by Gson from
 * JSON. All eight fields are parceled in one order that the Parcel constructor mirrors, and
 * classList is nested through UserClass.CREATOR. The class is also Serializable, which works
 * because UserClass, the list's element type, is Serializable too.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoleClass implements Parcelable, Serializable {

    /**
     * depId : 1
     * depName : 领导
     * type : 0
     * roleId : 0
     * schoolId : 1
     * gradeId : 1
     * gradeName : 高中
     * classList : [{"classId":2,"className":"...","status":1}]
     */
    @SerializedName("depId")
    public long depId;
    @SerializedName("depName")
    public String depName; // 部门名称
    @SerializedName("type")
    public int type; // 部门类型
    @SerializedName("roleId")
    public long roleId; // 角色id
    @SerializedName("schoolId")
    public long schoolId;
    @SerializedName("gradeId")
    public long gradeId;
    @SerializedName("gradeName")
    public String gradeName; // 班级所属年级名称
    @SerializedName("classList")
    public List<UserClass> classList = new ArrayList<>(); // 班级列表数据

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.depId);
        dest.writeString(this.depName);
        dest.writeInt(this.type);
        dest.writeLong(this.roleId);
        dest.writeLong(this.schoolId);
        dest.writeLong(this.gradeId);
        dest.writeString(this.gradeName);
        dest.writeTypedList(this.classList);
    }

    /**
     * This is the only constructor, and CREATOR calls it; it reads fields in exactly the order
     * writeToParcel writes them.
     */
    protected RoleClass(Parcel in) {
        this.depId = in.readLong();
        this.depName = in.readString();
        this.type = in.readInt();
        this.roleId = in.readLong();
        this.schoolId = in.readLong();
        this.gradeId = in.readLong();
        this.gradeName = in.readString();
        this.classList = in.createTypedArrayList(UserClass.CREATOR);
    }

    public static final Creator<RoleClass> CREATOR = new Creator<RoleClass>() {
        @Override
        public RoleClass createFromParcel(Parcel source) {
            return new RoleClass(source);
        }

        @Override
        public RoleClass[] newArray(int size) {
            return new RoleClass[size];
        }
    };
}
