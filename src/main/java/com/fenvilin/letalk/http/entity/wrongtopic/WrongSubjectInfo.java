/*
 * A subject id and name pair, filled by Gson or built directly, that Android can parcel. Unlike
 * the other wrong-question types, equality requires the exact same class and a match on both
 * fields.
 */
package com.fenvilin.letalk.http.entity.wrongtopic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WrongSubjectInfo implements Parcelable {

    /**
     * 科目名称
     */
    @SerializedName("subjectName")
    public String subjectName;

    /**
     * 科目编号
     */
    @SerializedName("subjectId")
    public int subjectId;


    public WrongSubjectInfo(int subjectId, String subjectName) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
    }

    /**
     * Reads subjectId and then subjectName, the same order writeToParcel uses.
     */
    protected WrongSubjectInfo(Parcel in) {
        subjectId = in.readInt();
        subjectName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subjectId);
        dest.writeString(subjectName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WrongSubjectInfo> CREATOR = new Creator<WrongSubjectInfo>() {
        @Override
        public WrongSubjectInfo createFromParcel(Parcel in) {
            return new WrongSubjectInfo(in);
        }

        @Override
        public WrongSubjectInfo[] newArray(int size) {
            return new WrongSubjectInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means a subclass instance never equals a base instance, even
        // when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        WrongSubjectInfo that = (WrongSubjectInfo) o;

        if (subjectId != that.subjectId) return false;
        return subjectName != null ? subjectName.equals(that.subjectName) : that.subjectName == null;
    }

    @Override
    public int hashCode() {
        // Example: subjectId 2 with a null name gives 31*0+2 = 2. Equal objects have equal names
        // and ids, so their hashes always match.
        int result = subjectName != null ? subjectName.hashCode() : 0;
        result = 31 * result + subjectId;
        return result;
    }
}
