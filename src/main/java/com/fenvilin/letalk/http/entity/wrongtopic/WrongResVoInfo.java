/*
 * Question resource for a wrong-question entry. Gson fills the annotated text fields and the id,
 * while the option, image and video string lists carry no annotation and are reached through their
 * getters and setters. Equality and hashing use only screenQuestionId, which is kept here as a
 * string.
 */
package com.fenvilin.letalk.http.entity.wrongtopic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WrongResVoInfo implements Parcelable {

    /**
     * 大屏题目id
     */
    @SerializedName(value = "screenQuestionId")
    public String screenQuestionId;

    /**
     * 考核点
     */
    @SerializedName(value = "keyPoint")
    public String keyPoint;

    /**
     * 题目内容
     */
    @SerializedName(value = "questionStemContent")
    public String questionStemContent;

    /**
     * 题目ID
     */
    @SerializedName(value = "tsQuestionId")
    public long tsQuestionId;

    /**
     * 题目内容
     */
    @SerializedName(value = "stemContent")
    public String stemContent;

    /**
     * 解析
     */
    @SerializedName(value = "solution")
    public String solution;

    /**
     * 选项列表
     */

    private List<String> options;

    /**
     * 图片列表
     * */

    private List<String> imageUrls;

    /**
     * 视频列表
     */

    private List<String> videoUrls;


    /**
     * A fresh object always has null lists at this point, so each list gets a new ArrayList that
     * readStringList then fills. The values are read in writeToParcel's order, where stemContent
     * comes before tsQuestionId, unlike the declaration order. The three lists follow at the end
     * in the same sequence they were written.
     */
    protected WrongResVoInfo(Parcel in) {
        screenQuestionId = in.readString();
        keyPoint = in.readString();
        questionStemContent = in.readString();
        stemContent = in.readString();
        tsQuestionId = in.readLong();
        solution = in.readString();
        if (options == null)
            options = new ArrayList<>();
        if (imageUrls == null)
            imageUrls = new ArrayList<>();
        if (videoUrls == null)
            videoUrls = new ArrayList<>();
        in.readStringList(options);
        in.readStringList(imageUrls);
        in.readStringList(videoUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is four strings, a long and a string, followed by options, imageUrls and
     * videoUrls as string lists. The Parcel constructor must mirror this exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screenQuestionId);
        dest.writeString(keyPoint);
        dest.writeString(questionStemContent);
        dest.writeString(stemContent);
        dest.writeLong(tsQuestionId);
        dest.writeString(solution);
        dest.writeStringList(options);
        dest.writeStringList(imageUrls);
        dest.writeStringList(videoUrls);
    }

    public static final Creator<WrongResVoInfo> CREATOR = new Creator<WrongResVoInfo>() {
        @Override
        public WrongResVoInfo createFromParcel(Parcel in) {
            return new WrongResVoInfo(in);
        }

        @Override
        public WrongResVoInfo[] newArray(int size) {
            return new WrongResVoInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WrongResVoInfo)) return false;

        WrongResVoInfo that = (WrongResVoInfo) o;

        // Compares only screenQuestionId, so two resources with the same id but different text or
        // lists are equal. Because of instanceof, subclasses are included too.
        return screenQuestionId != null ? screenQuestionId.equals(that.screenQuestionId) : that.screenQuestionId == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return screenQuestionId != null ? screenQuestionId.hashCode() : 0;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getOptions and go into the next parcel.
     */
    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    /**
     * Returns the held reference, not a copy. After parcel construction it is non-null unless a
     * setter has since stored null.
     */
    public List<String> getOptions() {
        return options;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public List<String> getVideoUrls() {
        return videoUrls;
    }

    /**
     * Covers only the six scalar fields; the three lists are left out of the text.
     */
    @Override
    public String toString() {
        return "WrongResVoInfo{" +
                "mScreenQuestionId='" + screenQuestionId + '\'' +
                ", mKeyPoint='" + keyPoint + '\'' +
                ", mQuestionStemContent='" + questionStemContent + '\'' +
                ", mTsQuestionId=" + tsQuestionId +
                ", mStemContent=" + stemContent +
                ", mSolution=" + solution +
                '}';
    }
}
