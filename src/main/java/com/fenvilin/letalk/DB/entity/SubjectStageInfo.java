/*
 * Groups the subjects offered under one school stage. Gson reads it from JSON, and components pass
 * it to each other as a Parcelable; unlike its neighbours it is not Serializable.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.protobuf.entity.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

public class SubjectStageInfo implements Parcelable{
    @SerializedName("schoolStageId")
    public long schooleStageId;

    @SerializedName("schoolStageName")
    public String schooleStageName;

    @SerializedName("subjectList")
    public List<SubjectInfo> subjectList = new ArrayList<>();

    /**
     * The only constructor restores from a Parcel, and it must read the id, the name and then the
     * subjects in the order writeToParcel writes them.
     */
    protected SubjectStageInfo(Parcel in) {
        schooleStageId = in.readLong();
        schooleStageName = in.readString();
        // Subjects are rebuilt with SubjectInfo's CREATOR, so this depends on that type's parcel
        // format; a null list written below reads back as null.
        subjectList = in.createTypedArrayList(SubjectInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(schooleStageId);
        dest.writeString(schooleStageName);
        dest.writeTypedList(subjectList);
    }

    public static final Creator<SubjectStageInfo> CREATOR = new Creator<SubjectStageInfo>() {
        @Override
        public SubjectStageInfo createFromParcel(Parcel in) {
            return new SubjectStageInfo(in);
        }

        @Override
        public SubjectStageInfo[] newArray(int size) {
            return new SubjectStageInfo[size];
        }
    };
}
