/*
 * Carries one subject of a user, with its school stage, read by Gson from the annotated keys. It
 * can be passed as an Android Parcelable or through Java serialization. The parcel constructor and
 * writeToParcel must keep the same five-field order: subjectId, subjectName, schoolStageName,
 * userId, schoolStageId.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSubjectInfo implements Parcelable, Serializable {

    @SerializedName(value = "subjectId")
    public long subjectId;

    @SerializedName(value = "subjectName")
    public String subjectName;

    @SerializedName(value = "schoolStageName")
    public String schoolStageName;

    /**
     * Boxed, so a missing stage id from JSON stays null instead of becoming 0.
     */
    @SerializedName(value = "schoolStageId")
    public Long schoolStageId;

    /**
     * Has no SerializedName, and the three-argument constructor leaves it at 0 unless it is
     * assigned. It is still written to and read from the parcel.
     */
    public long userId;

    public UserSubjectInfo(long subjectId, String subjectName, String schoolStageName) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.schoolStageName = schoolStageName;
    }

    /**
     * Reads fields in the order writeToParcel writes them. schoolStageId is parcelled as a nullable
     * value, so null survives a round trip.
     */
    protected UserSubjectInfo(Parcel in) {
        subjectId = in.readLong();
        subjectName = in.readString();
        schoolStageName = in.readString();
        userId = in.readLong();
        schoolStageId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<UserSubjectInfo> CREATOR = new Creator<UserSubjectInfo>() {
        @Override
        public UserSubjectInfo createFromParcel(Parcel in) {
            return new UserSubjectInfo(in);
        }

        @Override
        public UserSubjectInfo[] newArray(int size) {
            return new UserSubjectInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(subjectId);
        dest.writeString(subjectName);
        dest.writeString(schoolStageName);
        dest.writeLong(userId);
        // writeValue tags the value with its type and accepts null, which lets readValue in the
        // constructor return null again. writeLong could not take a null Long.
        dest.writeValue(schoolStageId);
    }
}
