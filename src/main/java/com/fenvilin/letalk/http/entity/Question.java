/*
 * Holds one question as an id and its text. Gson fills it from JSON through the serialized names,
 * and it is passed between Android components as a Parcelable, so the parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Question implements Parcelable {
    @SerializedName("questionId")
    public long questionId;
    @SerializedName("question")
    public String question;

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Reads the long id before the string; swapping the order on either side would break every
     * parcel made by the other.
     */
    public Question(Parcel in) {
        questionId = in.readLong();
        question = in.readString();
    }

    public Question() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(questionId);
        dest.writeString(question);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
