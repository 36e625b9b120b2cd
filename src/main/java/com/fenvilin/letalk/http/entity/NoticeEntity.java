/*
 * Holds one notice: its text, time range and type, its school, a linked lesson with that lesson's
 * school, teacher and times, and a list of NoticeAttach files. Gson fills it from snake_case JSON
 * keys, and it can travel as a Parcelable or through Java serialization. writeToParcel and the
 * Parcel constructor share one fixed field order, with the attachments placed near the end. equals
 * and hashCode cover every field, including the attachment list, which depends on NoticeAttach's
 * own equals and hashCode.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NoticeEntity implements Parcelable, Serializable {

    @SerializedName("uuid")
    public String uuid;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    /**
     * start and end are longs; nothing here fixes their unit or checks that start comes before
     * end.
     */
    @SerializedName("start")
    public long start;
    @SerializedName("end")
    public long end;
    @SerializedName("type")
    public int type;
    @SerializedName("school_id")
    public long schoolId;
    @SerializedName("school_name")
    public String schoolName;
    /**
     * The JSON keys are spelled lession_* while the fields are named lesson*. Renaming the Java
     * field leaves the JSON unchanged, but editing a key string changes which JSON value fills the
     * field.
     */
    @SerializedName("lession_id")
    public long lessonId;
    @SerializedName("lession_name")
    public String lessonName;
    @SerializedName("lession_school_id")
    public long lessonSchoolId;
    @SerializedName("lession_school_name")
    public String lessonSchoolName;
    @SerializedName("lession_teacher_id")
    public long lessonTeacherId;
    @SerializedName("lession_teacher_name")
    public String lessonTeacherName;
    /**
     * A typed list of NoticeAttach. It is null when the JSON has no attachs key, and equals,
     * hashCode and the Parcel code all accept a null list.
     */
    @SerializedName("attachs")
    public List<NoticeAttach> attachs;
    @SerializedName("lession_starttime")
    public long lessonStartTime;
    @SerializedName("lession_endtime")
    public long lessonEndTime;


    public NoticeEntity() {
    }


    /**
     * Reads the same sequence that writeToParcel writes. attachs sits between lessonTeacherName
     * and lessonStartTime, so the two lesson times after it line up only if the list is read with
     * NoticeAttach.CREATOR exactly as it was written.
     */
    protected NoticeEntity(Parcel in) {
        uuid = in.readString();
        title = in.readString();
        content = in.readString();
        start = in.readLong();
        end = in.readLong();
        type = in.readInt();
        schoolId = in.readLong();
        schoolName = in.readString();
        lessonId = in.readLong();
        lessonName = in.readString();
        lessonSchoolId = in.readLong();
        lessonSchoolName = in.readString();
        lessonTeacherId = in.readLong();
        lessonTeacherName = in.readString();
        // createTypedArrayList rebuilds each element through NoticeAttach.CREATOR and returns null
        // when a null list was written.
        attachs = in.createTypedArrayList(NoticeAttach.CREATOR);
        lessonStartTime = in.readLong();
        lessonEndTime = in.readLong();
    }

    public static final Parcelable.Creator<NoticeEntity> CREATOR = new Parcelable.Creator<NoticeEntity>() {
        @Override
        public NoticeEntity createFromParcel(Parcel in) {
            return new NoticeEntity(in);
        }

        @Override
        public NoticeEntity[] newArray(int size) {
            return new NoticeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uuid);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeLong(start);
        parcel.writeLong(end);
        parcel.writeInt(type);
        parcel.writeLong(schoolId);
        parcel.writeString(schoolName);
        parcel.writeLong(lessonId);
        parcel.writeString(lessonName);
        parcel.writeLong(lessonSchoolId);
        parcel.writeString(lessonSchoolName);
        parcel.writeLong(lessonTeacherId);
        parcel.writeString(lessonTeacherName);
        // writeTypedList writes a count, or -1 for a null list, followed by each attachment's own
        // writeToParcel output.
        parcel.writeTypedList(attachs);
        parcel.writeLong(lessonStartTime);
        parcel.writeLong(lessonEndTime);
    }

    /**
     * Compares field by field: the primitives first, then the strings with null-safe checks, then
     * the two lesson times, and finally the attachment lists element by element.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeEntity that = (NoticeEntity) o;

        if (start != that.start) return false;
        if (end != that.end) return false;
        if (type != that.type) return false;
        if (schoolId != that.schoolId) return false;
        if (lessonId != that.lessonId) return false;
        if (lessonSchoolId != that.lessonSchoolId) return false;
        if (lessonTeacherId != that.lessonTeacherId) return false;
        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (schoolName != null ? !schoolName.equals(that.schoolName) : that.schoolName != null)
            return false;
        if (lessonName != null ? !lessonName.equals(that.lessonName) : that.lessonName != null)
            return false;
        if (lessonSchoolName != null ? !lessonSchoolName.equals(that.lessonSchoolName) : that.lessonSchoolName != null)
            return false;
        if (lessonTeacherName != null ? !lessonTeacherName.equals(that.lessonTeacherName) : that.lessonTeacherName != null)
            return false;
        if (lessonStartTime != that.lessonStartTime) return false;
        if (lessonEndTime != that.lessonEndTime) return false;
        return attachs != null ? attachs.equals(that.attachs) : that.attachs == null;
    }

    /**
     * A 31-multiplier hash over the same fields as equals. Each long is folded as (int)(v ^ (v >>>
     * 32)); for example, start = 0x100000002 contributes 3.
     */
    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + type;
        result = 31 * result + (int) (schoolId ^ (schoolId >>> 32));
        result = 31 * result + (schoolName != null ? schoolName.hashCode() : 0);
        result = 31 * result + (int) (lessonId ^ (lessonId >>> 32));
        result = 31 * result + (lessonName != null ? lessonName.hashCode() : 0);
        result = 31 * result + (int) (lessonSchoolId ^ (lessonSchoolId >>> 32));
        result = 31 * result + (lessonSchoolName != null ? lessonSchoolName.hashCode() : 0);
        result = 31 * result + (int) (lessonTeacherId ^ (lessonTeacherId >>> 32));
        result = 31 * result + (lessonTeacherName != null ? lessonTeacherName.hashCode() : 0);
        result = 31 * result + (attachs != null ? attachs.hashCode() : 0);
        result = 31 * result + (int) (lessonStartTime ^ (lessonStartTime >>> 32));
        result = 31 * result + (int) (lessonEndTime ^ (lessonEndTime >>> 32));
        return result;
    }
}
