/*
 * Holds a class id and class name, which Gson reads from classId and className or the setters
 * assign. Objects are compared by value over both fields and carried across a Parcel as a long
 * followed by a string.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LimitClassEntity implements Parcelable {

    @SerializedName(value = "classId")
    protected long classId;
    @SerializedName(value = "className")
    protected String className;

    public LimitClassEntity(){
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

    protected LimitClassEntity(Parcel in) {
        classId = in.readLong();
        className = in.readString();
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

    @Override
    public boolean equals(Object object) {
        // Because getClass must match, a subclass instance never equals a plain LimitClassEntity,
        // even with the same id and name. A null className equals only another null className.
        return this == object ||
                object != null && getClass() == object.getClass() &&
                        (classId == ((LimitClassEntity) object).classId) &&
                        (className != null ? this.className.equals(((LimitClassEntity) object).className) : ((LimitClassEntity) object).className == null);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits and mixes in the name's hash: id 7 with a null name
        // gives 31*7 + 0 = 217.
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
}
