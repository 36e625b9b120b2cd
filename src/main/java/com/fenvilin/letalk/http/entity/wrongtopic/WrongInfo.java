/*
 * One wrong-question record that Gson fills from JSON and that Android passes between components
 * as a Parcelable. Identity rests on wrongId alone: equals and hashCode ignore every other field.
 * Two records with the same wrongId therefore count as one in sets and maps, even when their grasp
 * flag, times or subject differ.
 */
package com.fenvilin.letalk.http.entity.wrongtopic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WrongInfo implements Parcelable {

    /**
     * 是否掌握
     */
    @SerializedName(value = "isGrasp")
    public boolean grasp;

    /**
     * 错题id
     */
    @SerializedName(value = "wrongId")
    public String wrongId;

    /**
     * 题目类型
     */
    @SerializedName(value = "questionTypeName")
    public String questionTypeName;

    /**
     * 错题类型编号
     */
    @SerializedName(value = "type")
    public int type;

    /**
     * 大屏题目id
     */
    @SerializedName(value = "screenQuestionId")
    public long screenQuestionId;

    /**
     * 创建时间
     */
    @SerializedName(value = "createdOn")
    public long createdOn;

    /**
     * 题目类型id
     */
    @SerializedName(value = "questionTypeId")
    public long questionTypeId;

    /**
     * 题目id
     */
    @SerializedName(value = "questionId")
    public long questionId;

    /**
     * 修改时间
     */
    @SerializedName(value = "modifiedOn")
    public long modifiedOn;

    /**
     * 科目编号
     */
    @SerializedName(value = "subjectId")
    public int subjectId;

    /**
     * 学生id
     */
    @SerializedName(value = "studentId")
    public int studentId;

    /**
     * 科目名称
     */
    @SerializedName(value = "subjectName")
    public String subjectName;

    /**
     * 答案提示
     */
    @SerializedName(value = "answerTip")
    public String answerTip;

    /**
     * Reads thirteen values in the order writeToParcel writes them, which is not the order the
     * fields are declared. For example, grasp is declared first but sits eighth in the parcel,
     * stored as an int. Reordering either side without the other misaligns every later read.
     */
    protected WrongInfo(Parcel in) {
        wrongId = in.readString();
        type = in.readInt();
        screenQuestionId = in.readLong();
        createdOn = in.readLong();
        questionTypeName = in.readString();
        questionTypeId = in.readLong();
        questionId = in.readLong();
        // Only the exact value 1 maps to true, matching the 1 or 0 that writeToParcel writes.
        grasp = in.readInt() == 1;
        modifiedOn = in.readLong();
        subjectId = in.readInt();
        studentId = in.readInt();
        subjectName = in.readString();
        answerTip = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is string, int, long, long, string, long, long, int, long, int, int, string,
     * string. The widths must match the readers as well as the order, because reading a long where
     * an int was written shifts every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wrongId);
        dest.writeInt(type);
        dest.writeLong(screenQuestionId);
        dest.writeLong(createdOn);
        dest.writeString(questionTypeName);
        dest.writeLong(questionTypeId);
        dest.writeLong(questionId);
        dest.writeInt(grasp ? 1 : 0);
        dest.writeLong(modifiedOn);
        dest.writeInt(subjectId);
        dest.writeInt(studentId);
        dest.writeString(subjectName);
        dest.writeString(answerTip);
    }

    public static final Creator<WrongInfo> CREATOR = new Creator<WrongInfo>() {
        @Override
        public WrongInfo createFromParcel(Parcel in) {
            return new WrongInfo(in);
        }

        @Override
        public WrongInfo[] newArray(int size) {
            return new WrongInfo[size];
        }
    };

    /**
     * The labels use m-prefixed names that differ from both the field names and the JSON keys, so
     * log text won't line up with the JSON directly.
     */
    @Override
    public String toString() {
        return "WrongInfo{" +
                "mWrongId='" + wrongId + '\'' +
                ", mType=" + type +
                ", mScreenQuestionId=" + screenQuestionId +
                ", mCreatedOn=" + createdOn +
                ", mQuestionTypeName='" + questionTypeName + '\'' +
                ", mQuestionTypeId=" + questionTypeId +
                ", mQuestionId=" + questionId +
                ", mIsGrasp=" + grasp +
                ", mModifiedOn=" + modifiedOn +
                ", mSubjectId=" + subjectId +
                ", mStudentId=" + studentId +
                ", mSubjectName='" + subjectName + '\'' +
                ", mAnswerTip='" + answerTip + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses instanceof, a subclass instance can equal a WrongInfo that has the
        // same wrongId.
        if (!(o instanceof WrongInfo)) return false;

        WrongInfo that = (WrongInfo) o;

        // Two records whose wrongId is null are equal, while a null id never equals a non-null
        // one.
        return wrongId != null ? wrongId.equals(that.wrongId) : that.wrongId == null;
    }

    @Override
    public int hashCode() {
        // A null wrongId hashes to 0, which stays consistent with equals treating all null-id
        // records as equal.
        return wrongId != null ? wrongId.hashCode() : 0;
    }
}
