/*
 * Pairs a stage id with the SubjectClassInfo list under it, and moves both through a Parcel with
 * the id written before the list.
 */
package com.fenvilin.letalk.protobuf.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StageClassInfo implements Parcelable {
    public int stageId;
    public List<SubjectClassInfo> subjectList = new ArrayList<>();

    protected StageClassInfo(Parcel in) {
        this.stageId = in.readInt();
        // Each SubjectClassInfo is rebuilt by its CREATOR, which in turn rebuilds its
        // GradeClassInfo and ClassInfo lists, so the whole tree is restored in one call.
        this.subjectList = in.createTypedArrayList(SubjectClassInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.stageId);
        dest.writeTypedList(this.subjectList);
    }

    public static final Creator<StageClassInfo> CREATOR = new Creator<StageClassInfo>() {
        @Override
        public StageClassInfo createFromParcel(Parcel source) {
            return new StageClassInfo(source);
        }

        @Override
        public StageClassInfo[] newArray(int size) {
            return new StageClassInfo[size];
        }
    };
}
