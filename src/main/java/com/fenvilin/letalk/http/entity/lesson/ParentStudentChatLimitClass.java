/*
 * Extends the class id and name with an int status from the JSON, and replaces the parent's Parcel
 * format with one that appends status after id and name. Its own CREATOR hides the parent's, so
 * unparcelling through this class yields this subclass. The nested ChatLimitClassUpdate wraps a
 * list of LimitClassEntity so a whole list can be set and parcelled at once.
 */
package com.fenvilin.letalk.http.entity.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParentStudentChatLimitClass extends LimitClassEntity {

    /**
     * Not part of equals or hashCode, which come from LimitClassEntity and compare only id and
     * name.
     */
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ParentStudentChatLimitClass() {
    }

    /**
     * The implicit super() call runs LimitClassEntity's no-arg constructor, then fields are read
     * in the order writeToParcel writes them: id, name, status.
     */
    protected ParentStudentChatLimitClass(Parcel in) {
        classId = in.readLong();
        className = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(classId);
        dest.writeString(className);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParentStudentChatLimitClass> CREATOR = new Creator<ParentStudentChatLimitClass>() {
        @Override
        public ParentStudentChatLimitClass createFromParcel(Parcel in) {
            return new ParentStudentChatLimitClass(in);
        }

        @Override
        public ParentStudentChatLimitClass[] newArray(int size) {
            return new ParentStudentChatLimitClass[size];
        }
    };

    public static class ChatLimitClassUpdate implements Parcelable {
        @SerializedName("classList")
        private List<LimitClassEntity> classList;

        public void setClassList(List<LimitClassEntity> classList) {
            this.classList = classList;
        }

        public ChatLimitClassUpdate() {
        }

        protected ChatLimitClassUpdate(Parcel in) {
            // Elements are rebuilt with LimitClassEntity.CREATOR, so each comes back as a
            // LimitClassEntity holding only id and name.
            classList = in.createTypedArrayList(LimitClassEntity.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(classList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChatLimitClassUpdate> CREATOR = new Creator<ChatLimitClassUpdate>() {
            @Override
            public ChatLimitClassUpdate createFromParcel(Parcel in) {
                return new ChatLimitClassUpdate(in);
            }

            @Override
            public ChatLimitClassUpdate[] newArray(int size) {
                return new ChatLimitClassUpdate[size];
            }
        };
    }
}
