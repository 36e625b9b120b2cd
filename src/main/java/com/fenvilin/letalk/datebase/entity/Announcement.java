/*
 * Holds one announcement record and carries it across Android Parcels. It covers general notice
 * fields, lesson-specific fields, a read flag, attachments and display-type fields. writeToParcel
 * and the Parcel constructor must keep the same field order because Parcel reads are positional,
 * and CREATOR connects that constructor to Android's unparceling. equals and hashCode use the same
 * seventeen fields, so two records that differ only in isRead, attachments, businessType, typeName
 * or the three image fields count as equal. compareTo delegates to compareStartTime, so sorting a
 * list of announcements puts the newest first.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:公告item
 */

public class Announcement implements Parcelable, Comparable {

    /**
     * Primitive int, so it defaults to 0 and is parceled with writeInt without any null case.
     */
    public int businessType;

    public String typeName;

    public String typeImage;

    public String switchImage;

    public String coverImage;

    /**
     * 课程公告特有字段
     */
    public Long lessonId;

    public String lessonName;

    public Long lessonSchoolId;

    public String lessonSchoolName;

    public Long lessonTeacherId;

    public String lessonTeacherName;

    public Long lessonStartTime;

    public Long lessonEndTime;

    /**
     * 总公告字段
     */
    public String uuid;
    public String title;
    public String content;
    public Long startTime;
    public Long endTime;
    public Integer type;
    public Integer emergency;
    public Long schoolId;
    public String schoolName;

    /**
     * Read flag held as an int; equals and hashCode ignore it, so changing it does not change the
     * record's identity in sets or map keys.
     */
    public int isRead;

    /**
     * Starts as an empty list; the Parcel constructor replaces it with the list read back through
     * Annex.CREATOR.
     */
    public List<Annex> annexList = new ArrayList<>(); // 附件

    /**
     * 按startTime比较两个Announcement，startTime较晚的排在前面
     * @param other
     * @return other.startTime - this.startTime
     */
    @Override
    public int compareTo(@NonNull Object other) {
        // The cast requires other to be an Announcement; any other type throws ClassCastException.
        Announcement otherAnnouncement = (Announcement) other;
        return this.compareStartTime(otherAnnouncement);
    }

    /**
     * Leaves every boxed field null and annexList empty, so a record built this way must be filled
     * in before it is sorted or parceled.
     */
    public Announcement() {}

    /**
     * Creates an Announcement from a Parcel
     * @param in, Source Parcel
     */
    public Announcement(Parcel in) {
        this.uuid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        // The general Long and Integer fields are read back as primitives, so after a Parcel round
        // trip none of them is null. The lesson Long fields keep null.
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.type = in.readInt();
        this.emergency = in.readInt();
        this.schoolId = in.readLong();
        this.schoolName = in.readString();

        // readValue restores each lesson Long with its null state, pairing with writeValue on the
        // write side.
        this.lessonId = (Long) in.readValue(Long.class.getClassLoader());
        this.lessonName = in.readString();
        this.lessonSchoolId = (Long) in.readValue(Long.class.getClassLoader());
        this.lessonSchoolName = in.readString();
        this.lessonTeacherId = (Long) in.readValue(Long.class.getClassLoader());
        this.lessonTeacherName = in.readString();

        this.isRead = in.readInt();

        // If a null list was written, createTypedArrayList returns null here rather than an empty
        // list.
        annexList = in.createTypedArrayList(Annex.CREATOR);

        // The two lesson times come after the attachment list in the stream, not with the other
        // lesson fields, because writeToParcel places them there.
        this.lessonStartTime = (Long) in.readValue(Long.class.getClassLoader());
        this.lessonEndTime = (Long) in.readValue(Long.class.getClassLoader());

        // The business-type and image fields close both methods; a new field added here must be
        // added at the same point in writeToParcel.
        this.businessType = in.readInt();
        this.typeName = in.readString();

        this.typeImage = in.readString();
        this.switchImage = in.readString();
        this.coverImage = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        // instanceof accepts subclasses and rejects null, so a null argument falls through to
        // false.
        if (obj instanceof Announcement) {
            Announcement announcement = (Announcement) obj;
            // Each field matches when both sides are null or equals holds, and the first mismatch
            // short-circuits the whole chain to false.
            return (this.uuid != null ? this.uuid.equals(announcement.uuid) : announcement.uuid == null)
                    && (this.title != null ? this.title.equals(announcement.title) : announcement.title == null)
                    && (this.content != null ? this.content.equals(announcement.content) : announcement.content == null)
                    && (this.startTime != null ? this.startTime.equals(announcement.startTime) : announcement.startTime == null)
                    && (this.endTime != null ? this.endTime.equals(announcement.endTime) : announcement.endTime == null)
                    && (this.type != null ? this.type.equals(announcement.type) : announcement.type == null)
                    && (this.emergency != null ? this.emergency.equals(announcement.emergency) : announcement.emergency == null)
                    && (this.schoolId != null ? this.schoolId.equals(announcement.schoolId) : announcement.schoolId == null)
                    && (this.schoolName != null ? this.schoolName.equals(announcement.schoolName) : announcement.schoolName == null)
                    && (this.lessonId != null ? this.lessonId.equals(announcement.lessonId) : announcement.lessonId == null)
                    && (this.lessonName != null ? this.lessonName.equals(announcement.lessonName) : announcement.lessonName == null)
                    && (this.lessonSchoolId != null ? this.lessonSchoolId.equals(announcement.lessonSchoolId) : announcement.lessonSchoolId == null)
                    && (this.lessonSchoolName != null ? this.lessonSchoolName.equals(announcement.lessonSchoolName) : announcement.lessonSchoolName == null)
                    && (this.lessonTeacherId != null ? this.lessonTeacherId.equals(announcement.lessonTeacherId) : announcement.lessonTeacherId == null)
                    && (this.lessonStartTime != null ? this.lessonStartTime.equals(announcement.lessonStartTime) : announcement.lessonStartTime == null)
                    && (this.lessonEndTime != null ? this.lessonEndTime.equals(announcement.lessonEndTime) : announcement.lessonEndTime == null)
                    && (this.lessonTeacherName != null ? this.lessonTeacherName.equals(announcement.lessonTeacherName) : announcement.lessonTeacherName == null);
        }

        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The general Long and Integer fields are unboxed when written, so each must be set before
        // parceling. The lesson Long fields may be null.
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.type);
        dest.writeInt(this.emergency);
        dest.writeLong(this.schoolId);
        dest.writeString(this.schoolName);

        dest.writeValue(this.lessonId);
        dest.writeString(this.lessonName);
        dest.writeValue(this.lessonSchoolId);
        dest.writeString(this.lessonSchoolName);
        dest.writeValue(this.lessonTeacherId);
        dest.writeString(this.lessonTeacherName);

        dest.writeInt(this.isRead);

        // The attachment list sits between isRead and the lesson times, and the constructor reads
        // it back at that same point.
        dest.writeTypedList(annexList);

        dest.writeValue(this.lessonStartTime);
        dest.writeValue(this.lessonEndTime);

        dest.writeInt(businessType);
        dest.writeString(this.typeName);

        dest.writeString(typeImage);
        dest.writeString(switchImage);
        dest.writeString(coverImage);
    }

    /**
     * Android looks up this static field to rebuild Announcement objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Announcement> CREATOR = new Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };

    /**
     * 比较两个Announcement的startTime
     * @param announcement
     * @return compare result
     */
    public int compareStartTime(@NonNull Announcement announcement) {
        // A later startTime sorts first. With this at 100 and the other at 300, the result is
        // positive, so this goes after the other. Both startTime values must be set.
        return announcement.startTime.compareTo(this.startTime);
    }

    @Override
    public int hashCode() {
        // Combines the same seventeen fields that equals checks, using 31 as the multiplier and 0
        // for null, so equal records hash alike; if all seventeen are null the result is 0.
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

    @Override
    public String toString() {
        // Lists every field, including the attachment list and the display fields that equals
        // leaves out.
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
                ", list=" + annexList +
                ", mBusinessType=" + businessType +
                ", mTypeName='" + typeName + '\'' +
                ", mTypeImage='" + typeImage + '\'' +
                ", mSwitchImage='" + switchImage + '\'' +
                ", mCoverImage='" + coverImage + '\'' +
                '}';
    }

}
