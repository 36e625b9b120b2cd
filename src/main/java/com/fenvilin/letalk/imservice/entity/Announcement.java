/*
 * Holds one announcement, with its school, lesson, teacher, time range, read flag and attachment
 * list, and moves it between Android components as a Parcel. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, and CREATOR is how the platform reaches that
 * constructor. equals and hashCode use the same seventeen content fields, so the read flag, the
 * attachments and display fields such as businessType or the image strings do not affect equality.
 * compareTo sorts announcements by start time, latest first.
 */
package com.fenvilin.letalk.imservice.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import com.fenvilin.letalk.datebase.entity.Annex;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */

public class Announcement implements Parcelable, Comparable {


    /**
     * Display fields that are read from the Parcel after the older fields; they take no part in
     * equals or hashCode.
     */
    public String typeName;
    public String typeImage;
    public String switchImage;
    public String coverImage;
    public int businessType;

    public Announcement() {
    }

    /**
     * Casts without a check, so comparing against any other type throws ClassCastException;
     * sorting a list of announcements puts the latest startTime first.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return compareStart((Announcement) o);
    }

    public Long lessonStartTime;
    public Long lessonEndTime;

    /**
     * Starts as an empty list for the no-argument constructor; the Parcel constructor replaces it
     * with a new list built through Annex.CREATOR.
     */
    public List<Annex> list = new ArrayList<>();

    /**
     * Must read in the same order and with the same types as writeToParcel writes. Adding a field
     * means adding a read here and a write there at the same position, or every later value is
     * read from the wrong offset. Boxed fields read with readLong or readInt are never null
     * afterwards.
     */
    public Announcement(Parcel in) {
        this.uuid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        // Boxed into Long here; an object built with the no-argument constructor keeps these null
        // until assigned, and neither compareStart nor writeToParcel can accept that.
        startTime = in.readLong();
        endTime = in.readLong();
        type = in.readInt();
        emergency = in.readInt();
        schoolId = in.readLong();
        schoolName = in.readString();
        lessonId = in.readLong();
        lessonName = in.readString();
        lessonSchoolId = in.readLong();
        lessonSchoolName = in.readString();
        lessonTeacherId = in.readLong();
        lessonTeacherName = in.readString();
        isRead = in.readInt();
        list = in.createTypedArrayList(Annex.CREATOR);
        lessonStartTime = in.readLong();
        lessonEndTime = in.readLong();
        businessType = in.readInt();
        typeName = in.readString();
        typeImage = in.readString();
        switchImage = in.readString();
        coverImage = in.readString();
    }

    /**
     * Each boxed Long or Integer passed to writeLong or writeInt is unboxed first, so startTime,
     * endTime, type, emergency, schoolId, lessonId, lessonSchoolId, lessonTeacherId,
     * lessonStartTime and lessonEndTime must all be non-null or a NullPointerException is thrown;
     * the String fields may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.type);
        dest.writeInt(this.emergency);
        dest.writeLong(this.schoolId);
        dest.writeString(this.schoolName);
        dest.writeLong(this.lessonId);
        dest.writeString(this.lessonName);
        dest.writeLong(this.lessonSchoolId);
        dest.writeString(this.lessonSchoolName);
        dest.writeLong(this.lessonTeacherId);
        dest.writeString(this.lessonTeacherName);
        dest.writeInt(this.isRead);
        // Written between the read flag and the lesson times, matching where the constructor calls
        // createTypedArrayList.
        dest.writeTypedList(list);
        dest.writeLong(lessonStartTime);
        dest.writeLong(lessonEndTime);
        dest.writeInt(businessType);
        dest.writeString(typeName);
        dest.writeString(typeImage);
        dest.writeString(switchImage);
        dest.writeString(coverImage);
    }

    /**
     * Required by Parcelable; Android uses this static field to rebuild announcements from a
     * Parcel and to size arrays of them.
     */
    public static final Creator<Announcement> CREATOR = new Creator<Announcement>() {

        @Override
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };

    //通知ID
    public String uuid;
    //标题
    public String title;
    //信息
    public String content;
    //开始时间
    public Long startTime;
    //结束时间
    public Long endTime;
    //消息类型
    public Integer type;
    //是否紧急
    public Integer emergency;

    public Long schoolId;

    public String schoolName;

    //课程id
    public Long lessonId;

    //课程名称
    public String lessonName;

    //课程所在学校的id
    public Long lessonSchoolId;

    //课程所在学校的名称
    public String lessonSchoolName;

    //课程所在老师的id
    public Long lessonTeacherId;

    //课程所在老师的名称
    public String lessonTeacherName;

    //是否已读
    public int isRead;

    /**
     * Zero, because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares seventeen fields with null-safe checks, where two nulls count as equal; isRead,
     * list, businessType and the four display strings are ignored, so a read copy and an unread
     * copy of the same announcement are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Announcement)) return false;

        Announcement that = (Announcement) o;

        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
            return false;
        if (endTime != null ? !endTime.equals(that.endTime) : that.endTime != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (emergency != null ? !emergency.equals(that.emergency) : that.emergency != null)
            return false;
        if (schoolId != null ? !schoolId.equals(that.schoolId) : that.schoolId != null)
            return false;
        if (schoolName != null ? !schoolName.equals(that.schoolName) : that.schoolName != null)
            return false;
        if (lessonId != null ? !lessonId.equals(that.lessonId) : that.lessonId != null)
            return false;
        if (lessonName != null ? !lessonName.equals(that.lessonName) : that.lessonName != null)
            return false;
        if (lessonSchoolId != null ? !lessonSchoolId.equals(that.lessonSchoolId) : that.lessonSchoolId != null)
            return false;
        if (lessonSchoolName != null ? !lessonSchoolName.equals(that.lessonSchoolName) : that.lessonSchoolName != null)
            return false;
        if (lessonTeacherId != null ? !lessonTeacherId.equals(that.lessonTeacherId) : that.lessonTeacherId != null)
            return false;
        if (lessonStartTime != null ? !lessonStartTime.equals(that.lessonStartTime) : that.lessonStartTime != null)
            return false;
        if (lessonEndTime != null ? !lessonEndTime.equals(that.lessonEndTime) : that.lessonEndTime != null)
            return false;
        return lessonTeacherName != null ? lessonTeacherName.equals(that.lessonTeacherName) : that.lessonTeacherName == null;
    }

    /**
     * Mixes the same seventeen fields as equals as result = 31 * result + field hash, with null
     * counted as 0, so equal objects always hash alike. For example, a uuid hash of 5 and a title
     * hash of 7 give 31 * 5 + 7 = 162 before the next field is added.
     */
    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (emergency != null ? emergency.hashCode() : 0);
        result = 31 * result + (schoolId != null ? schoolId.hashCode() : 0);
        result = 31 * result + (schoolName != null ? schoolName.hashCode() : 0);
        result = 31 * result + (lessonId != null ? lessonId.hashCode() : 0);
        result = 31 * result + (lessonName != null ? lessonName.hashCode() : 0);
        result = 31 * result + (lessonSchoolId != null ? lessonSchoolId.hashCode() : 0);
        result = 31 * result + (lessonSchoolName != null ? lessonSchoolName.hashCode() : 0);
        result = 31 * result + (lessonTeacherId != null ? lessonTeacherId.hashCode() : 0);
        result = 31 * result + (lessonTeacherName != null ? lessonTeacherName.hashCode() : 0);
        result = 31 * result + (lessonStartTime != null ? lessonStartTime.hashCode() : 0);
        result = 31 * result + (lessonEndTime != null ? lessonEndTime.hashCode() : 0);
        return result;
    }

    /**
     * Compares the other start time with this one, so a later start sorts first. With this = 100
     * and other = 250 the result is positive, which places this after the other. Both startTime values
     * must be non-null.
     */
    public int compareStart(@NonNull Announcement announcement) {
        return Long.compare(announcement.startTime, this.startTime);
    }

    /**
     * Prints every field, including the attachment list; the last five labels carry an m prefix
     * although the fields do not.
     */
    @Override
    public String toString() {
        return "Announcement{" +
                "uuid='" + uuid + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", start=" + startTime +
                ", end=" + endTime +
                ", type=" + type +
                ", emergency=" + emergency +
                ", schoolId=" + schoolId +
                ", schoolName='" + schoolName + '\'' +
                ", lessonId=" + lessonId +
                ", lessonName='" + lessonName + '\'' +
                ", lessonSchoolId=" + lessonSchoolId +
                ", lessonSchoolName='" + lessonSchoolName + '\'' +
                ", lessonTeacherId=" + lessonTeacherId +
                ", lessonTeacherName='" + lessonTeacherName + '\'' +
                ", isRead=" + isRead +
                ", lessonStartTime=" + lessonStartTime +
                ", lessonEndTime=" + lessonEndTime +
                ", list=" + list +
                ", mBusinessType=" + businessType +
                ", mTypeName='" + typeName + '\'' +
                ", mTypeImage='" + typeImage + '\'' +
                ", mSwitchImage='" + switchImage + '\'' +
                ", mCoverImage='" + coverImage + '\'' +
                '}';
    }
}
