/*
 * Groups subjects under one school stage: a stage id, its name and a list of SubjectInfo. The two
 * scalar fields are parceled first, then the list goes through writeTypedList and is read back
 * with SubjectInfo.CREATOR.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.protobuf.entity.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 学科+学段的描述
 */

public class SubjectStageInfo implements Parcelable {


    /**
     * schoolStageId : 1
     * schoolStageName : h
     * subjectList : []
     */

    @SerializedName("schoolStageId")
    public long schoolStageId;
    @SerializedName("schoolStageName")
    public String schoolStageName;
    @SerializedName("subjectList")
    public List<SubjectInfo> subjectList = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.schoolStageId);
        dest.writeString(this.schoolStageName);
        dest.writeTypedList(this.subjectList);
    }

    /**
     * Reads in write order, and the list comes last because writeToParcel writes it last.
     */
    protected SubjectStageInfo(Parcel in) {
        this.schoolStageId = in.readLong();
        this.schoolStageName = in.readString();
        this.subjectList = in.createTypedArrayList(SubjectInfo.CREATOR);
    }

    public static final Creator<SubjectStageInfo> CREATOR = new Creator<SubjectStageInfo>() {
        @Override
        public SubjectStageInfo createFromParcel(Parcel source) {
            return new SubjectStageInfo(source);
        }

        @Override
        public SubjectStageInfo[] newArray(int size) {
            return new SubjectStageInfo[size];
        }
    };
}
