/*
 * Holds one school stage and its subjects. Gson fills it from JSON through the serialized names,
 * and it is passed between Android components as a Parcelable. The Parcel constructor reads the
 * fields in the order writeToParcel writes them: stage id, stage name, subject list. The two must
 * always change together.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.protobuf.entity.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 学科学段
 */

public class SubjectStageInfo implements Parcelable {

    @SerializedName("schoolStageId")
    public long schoolStageId;
    @SerializedName("schoolStageName")
    public String schoolStageName;
    @SerializedName("subjectList")
    public List<SubjectInfo> subjectList = new ArrayList<>();

    protected SubjectStageInfo(Parcel in) {
        schoolStageId = in.readLong();
        schoolStageName = in.readString();
        // If a null list was written, it reads back as null and replaces the empty default list,
        // so readers of subjectList must allow for null.
        subjectList = in.createTypedArrayList(SubjectInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(schoolStageId);
        dest.writeString(schoolStageName);
        dest.writeTypedList(subjectList);
    }

    /**
     * Lets Parcel and Intent extras rebuild instances. newArray only allocates empty slots.
     */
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
