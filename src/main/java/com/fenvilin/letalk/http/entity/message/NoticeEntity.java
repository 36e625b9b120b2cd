/*
 * Notice record that Gson fills from JSON and that Android components pass along as a Parcelable
 * or as a java.io Serializable. The private constructor reads a Parcel in exactly the order
 * writeToParcel writes it, and other classes reach that constructor only through CREATOR. equals
 * and hashCode both cover the same seventeen fields, so equal notices hash alike and work as keys
 * in hash collections.
 */
package com.fenvilin.letalk.http.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.affiche.NoticeAttach;

import java.io.Serializable;
import java.util.List;

public class NoticeEntity implements Parcelable, Serializable {

    /**
     * Android's Parcelable contract needs this public static CREATOR; the framework calls it to
     * rebuild single notices and arrays of them when unparcelling.
     */
    public static final Creator<NoticeEntity> CREATOR = new Creator<NoticeEntity>() {
        @Override
        public NoticeEntity createFromParcel(Parcel parcel) {
            return new NoticeEntity(parcel);
        }

        @Override
        public NoticeEntity[] newArray(int i) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new NoticeEntity[i];
        }
    };

    @SerializedName("uuid")
    public String uuid;                 //通知的UUID
    @SerializedName("title")
    public String title;                //通知的标题
    @SerializedName("content")
    public String content;              //通知的内容
    @SerializedName("start")
    public long start;                   //开始时间
    @SerializedName("end")
    public long end;                     //结束时间
    @SerializedName("type")
    public int type;                   //通知的类型

    @SerializedName("school_id")
    public long schoolId;               //学校ID
    @SerializedName("school_name")
    public String schoolName;           //学校名

    @SerializedName("lession_id")
    public long lessionId;              //课程ID

    @SerializedName("lession_name")
    public String lessionName;              //课程名

    @SerializedName("lession_school_id")
    public long lessionSchoolId;              //课程学校ID

    @SerializedName("lession_school_name")
    public String lessionSchoolName;              //课程学校名

    @SerializedName("lession_teacher_id")
    public long lessionTeacherId;              //课程老师ID

    @SerializedName("lession_teacher_name")
    public String lessionTeacherName;              //课程老师名

    @SerializedName("attachs")
    public List<NoticeAttach> attachs; //通知的附件

    @SerializedName("lession_starttime")
    public long lessonStartTime;                  //课程的开始时间

    @SerializedName("lession_endtime")
    public long lessonEndTime;                     //课程的结束时间

    /**
     * Reads each field with the same type and in the same position that writeToParcel wrote it.
     * Adding, removing or reordering a field in only one of the two methods shifts every later
     * read, so the rest of the object comes back as wrong values.
     */
    private NoticeEntity(Parcel parcel) {
        uuid = parcel.readString();
        title = parcel.readString();
        content = parcel.readString();
        start = parcel.readLong();
        end = parcel.readLong();
        type = parcel.readInt();
        schoolId = parcel.readLong();
        schoolName = parcel.readString();

        lessionId = parcel.readLong();
        lessionName = parcel.readString();
        lessionSchoolId = parcel.readLong();
        lessionSchoolName = parcel.readString();
        lessionTeacherId = parcel.readLong();
        lessionTeacherName = parcel.readString();
        // Rebuilds each attachment with NoticeAttach.CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        attachs = parcel.createTypedArrayList(NoticeAttach.CREATOR);

        lessonStartTime = parcel.readLong();
        lessonEndTime = parcel.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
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

        parcel.writeLong(lessionId);
        parcel.writeString(lessionName);
        parcel.writeLong(lessionSchoolId);
        parcel.writeString(lessionSchoolName);
        parcel.writeLong(lessionTeacherId);
        parcel.writeString(lessionTeacherName);
        // Each attachment is written by its own writeToParcel, so NoticeAttach must keep its read
        // and write order in step as well.
        parcel.writeTypedList(attachs);

        parcel.writeLong(lessonStartTime);
        parcel.writeLong(lessonEndTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain NoticeEntity.
        if (o == null || getClass() != o.getClass()) return false;

        NoticeEntity entity = (NoticeEntity) o;

        // Primitive fields are compared first because they are cheap. Each reference field treats
        // two nulls as equal and a null against a value as unequal. attachs uses List.equals,
        // which depends on order and on NoticeAttach.equals for each element.
        return 	start == entity.start && end == entity.end &&
                type == entity.type &&
                schoolId == entity.schoolId &&
                lessionId == entity.lessionId &&
                lessionSchoolId == entity.lessionSchoolId &&
                lessionTeacherId == entity.lessionTeacherId &&
                (uuid != null ? uuid.equals(entity.uuid) :entity.uuid == null) &&
                (title != null ? title.equals(entity.title) :entity.title == null) &&
                (content != null ? content.equals(entity.content) :entity.content == null) &&
                (schoolName != null ? schoolName.equals(entity.schoolName) :entity.schoolName == null) &&
                (lessionName != null ? lessionName.equals(entity.lessionName) :entity.lessionName == null) &&
                (lessionSchoolName != null ? lessionSchoolName.equals(entity.lessionSchoolName) :entity.lessionSchoolName == null) &&
                (lessionTeacherName != null ? lessionTeacherName.equals(entity.lessionTeacherName) :entity.lessionTeacherName == null) &&
                lessonStartTime == entity.lessonStartTime && lessonEndTime == entity.lessonEndTime &&
                (attachs != null ? attachs.equals(entity.attachs) :entity.attachs == null);
    }

    @Override
    public int hashCode() {
        // Builds the hash with the usual multiply-by-31 chain over the same fields that equals
        // compares, so objects that compare equal always get the same hash.
        int result = uuid != null ? uuid.hashCode() :0;
        result = 31 * result + (title != null ? title.hashCode() :0);
        result = 31 * result + (content != null ? content.hashCode() :0);
        // Folds a long into an int by XORing its high 32 bits into the low 32 bits, as
        // Long.hashCode does; for example, start = 0x100000001 gives 0x100000000, whose low 32
        // bits are 0.
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + type;
        result = 31 * result + (int) (schoolId ^ (schoolId >>> 32));
        result = 31 * result + (schoolName != null ? schoolName.hashCode() :0);
        result = 31 * result + (int) (lessionId ^ (lessionId >>> 32));
        result = 31 * result + (lessionName != null ? lessionName.hashCode() :0);
        result = 31 * result + (int) (lessionSchoolId ^ (lessionSchoolId >>> 32));
        result = 31 * result + (lessionSchoolName != null ? lessionSchoolName.hashCode() :0);
        result = 31 * result + (int) (lessionTeacherId ^ (lessionTeacherId >>> 32));
        result = 31 * result + (lessionTeacherName != null ? lessionTeacherName.hashCode() :0);

        // List.hashCode mixes the element hashes in order, matching the order-sensitive
        // List.equals used above.
        result = 31 * result + (attachs != null ? attachs.hashCode() :0);
        result = 31 * result + (int) (lessonStartTime ^ (lessonStartTime >>> 32));
        result = 31 * result + (int) (lessonEndTime ^ (lessonEndTime >>> 32));

        return result;
    }
}
