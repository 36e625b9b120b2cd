/*
 * Extends LimitClassEntity with a status int read from the status key. The Parcel carries it as
 * classId, className, then status, using fields inherited from the parent. A nested
 * ChatLimitClassUpdate wraps a list of LimitClassEntity under the classList key and parcels it as
 * a typed list.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParentStudentChatLimitClass extends LimitClassEntity {

    /**
     * status is private and reached only through getStatus and setStatus; Gson still reads and
     * writes it by reflection.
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
     * Sets the inherited classId and className directly, then status, in the same order that
     * writeToParcel writes them.
     */
    protected ParentStudentChatLimitClass(Parcel in) {
        classId = in.readLong();
        className = in.readString();
        status = in.readInt();
    }

    /**
     * This class declares its own CREATOR, so a Parcel rebuilds this subclass rather than a plain
     * LimitClassEntity.
     */
    public static final Parcelable.Creator<ParentStudentChatLimitClass> CREATOR = new Parcelable.Creator<ParentStudentChatLimitClass>() {
        @Override
        public ParentStudentChatLimitClass createFromParcel(Parcel in) {
            return new ParentStudentChatLimitClass(in);
        }

        @Override
        public ParentStudentChatLimitClass[] newArray(int size) {
            return new ParentStudentChatLimitClass[size];
        }
    };



    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(classId);
        parcel.writeString(className);
        parcel.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Has a setter but no getter for classList. Its elements are rebuilt through
     * LimitClassEntity.CREATOR, so they come back as LimitClassEntity instances.
     */
    public static class ChatLimitClassUpdate implements Parcelable {
        @SerializedName("classList")
        private List<LimitClassEntity> classList;

        public void setClassList(List<LimitClassEntity> classList) {
            this.classList = classList;
        }

        public ChatLimitClassUpdate() {
        }

        protected ChatLimitClassUpdate(Parcel in) {
            classList = in.createTypedArrayList(LimitClassEntity.CREATOR);
        }

        public static final Parcelable.Creator<ChatLimitClassUpdate> CREATOR = new Parcelable.Creator<ChatLimitClassUpdate>() {
            @Override
            public ChatLimitClassUpdate createFromParcel(Parcel in) {
                return new ChatLimitClassUpdate(in);
            }

            @Override
            public ChatLimitClassUpdate[] newArray(int size) {
                return new ChatLimitClassUpdate[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeTypedList(classList);
        }
    }
}
