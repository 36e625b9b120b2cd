/*
 * Groups the SubjectClassInfo list of one school stage with the stage's id and name, mapped by
 * Gson and carried through a Parcel. It is the top of a subject, grade, class tree, so parceling
 * it writes every nested level. The no-argument constructor leaves the list empty for callers or
 * Gson to fill.
 */
package com.fenvilin.letalk.protobuf.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SubjectInfoStage implements Parcelable {
    @SerializedName("subjectList")
    public List<SubjectClassInfo> subjectList = new ArrayList<>();
    @SerializedName("schoolStageId")
    public int schoolStageId;
    @SerializedName("schoolStageName")
    public String schoolStageName;

    public SubjectInfoStage() {
    }

    protected SubjectInfoStage(Parcel in) {
        // Reading the list first mirrors writeToParcel; a null list written there comes back as
        // null.
        this.subjectList = in.createTypedArrayList(SubjectClassInfo.CREATOR);
        this.schoolStageId = in.readInt();
        this.schoolStageName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.subjectList);
        dest.writeInt(this.schoolStageId);
        dest.writeString(this.schoolStageName);
    }

    public static final Creator<SubjectInfoStage> CREATOR = new Creator<SubjectInfoStage>() {
        @Override
        public SubjectInfoStage createFromParcel(Parcel source) {
            return new SubjectInfoStage(source);
        }

        @Override
        public SubjectInfoStage[] newArray(int size) {
            return new SubjectInfoStage[size];
        }
    };
}
