/*
 * Holds one department or grade entry of a role together with its classes. Gson fills it from
 * JSON, and Android components pass it to each other as a Parcelable. The Parcel constructor and
 * writeToParcel share one positional format: fields are written and read in the same fixed order.
 * The nested class list uses UserClass's own parcel format.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoleClass implements Parcelable, Serializable {

    @SerializedName("depId")
    public long depId;

    @SerializedName("depName")
    public String depName;

    @SerializedName("type")
    public int type;

    @SerializedName("roleId")
    public long roleId;

    @SerializedName("schoolId")
    public long schoolId;

    @SerializedName("gradeId")
    public long gradeId;

    @SerializedName("gradeName")
    public String gradeName;

    @SerializedName("classList")
    public List<UserClass> classList = new ArrayList<>();


    public RoleClass(long depId, String depName, int type, long roleId, long schoolId, long gradeId, String gradeName, List<UserClass> classList) {
        this.depId = depId;
        this.depName = depName;
        this.type = type;
        this.roleId = roleId;
        this.schoolId = schoolId;
        this.gradeId = gradeId;
        this.gradeName = gradeName;
        // Stores the caller's list reference as it is, so passing null replaces the empty default
        // list with null.
        this.classList = classList;
    }

    protected RoleClass(Parcel in) {
        depId = in.readLong();
        depName = in.readString();
        type = in.readInt();
        roleId = in.readLong();
        schoolId = in.readLong();
        gradeId = in.readLong();
        gradeName = in.readString();
        // Must stay last and in step with writeTypedList below; a null list written there reads
        // back here as null, not as an empty list.
        classList = in.createTypedArrayList(UserClass.CREATOR);
    }


    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(depId);
        dest.writeString(depName);
        dest.writeInt(type);
        dest.writeLong(roleId);
        dest.writeLong(schoolId);
        dest.writeLong(gradeId);
        dest.writeString(gradeName);
        dest.writeTypedList(classList);
    }

    public static final Creator<RoleClass> CREATOR = new Creator<RoleClass>() {
        @Override
        public RoleClass createFromParcel(Parcel in) {
            return new RoleClass(in);
        }

        @Override
        public RoleClass[] newArray(int size) {
            return new RoleClass[size];
        }
    };
}
