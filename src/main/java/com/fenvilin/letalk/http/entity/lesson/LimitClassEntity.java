/*
 * Identifies a class by id and name, filled by Gson or through the setters, and parcelled as id
 * then name. Fields are protected so ParentStudentChatLimitClass can read and write them in its
 * own Parcel code, and equality covers only these two fields.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LimitClassEntity implements Parcelable {

    @SerializedName("classId")
    protected long classId;
    @SerializedName("className")
    protected String className;

    public LimitClassEntity() {
    }

    public long getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    private LimitClassEntity(Parcel in) {
        classId = in.readLong();
        className = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof means a ParentStudentChatLimitClass never equals a
        // plain LimitClassEntity, even with the same id and name.
        if (o == null || getClass() != o.getClass()) return false;

        LimitClassEntity entity = (LimitClassEntity) o;

        if (classId != entity.classId) return false;
        return className != null ? className.equals(entity.className) : entity.className == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR with its high half, then mixes in the name hash
        // with the multiplier 31; a null name adds 0.
        int result = (int) (classId ^ (classId >>> 32));
        result = 31 * result + (className != null ? className.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(classId);
        dest.writeString(className);
    }

    public static final Creator<LimitClassEntity> CREATOR = new Creator<LimitClassEntity>() {
        @Override
        public LimitClassEntity createFromParcel(Parcel in) {
            return new LimitClassEntity(in);
        }

        @Override
        public LimitClassEntity[] newArray(int size) {
            return new LimitClassEntity[size];
        }
    };
}
