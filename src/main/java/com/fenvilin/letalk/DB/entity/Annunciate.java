/*
 * Holds one notice, with optional school and course details and a list of Annex attachments.
 * parseAnnunciate builds it from a network NoticeEntity, and it is passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor must list the fields in the same order,
 * including the attachment list, which sits between isRead and the lesson times. equals and
 * hashCode cover the text, id and time fields but leave out isRead and the attachment list.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvilin.letalk.http.entity.NoticeAttach;
import com.fenvilin.letalk.http.entity.NoticeEntity;
import com.fenvilin.letalk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class Annunciate implements Parcelable {

    public String uuid;     //公告uuid
    public String title;    //公告标题
    public String content;  //公告内容
    public Long start;       //公告上告时间
    public Long end;         //公告下告时间
    public Integer type;       //公告类型
    public Long schoolId;    //学校id
    public String schoolName;    //学校名称
    public Long lessionId;   //课程id
    public String lessionName;   //课程名称
    public Long lessionSchoolId; //课程所属的学校id
    public String lessionSchoolName; //课程所属的学校名称
    public Long lessionTeacherId;  //课程老师id
    public String lessionTeacherName;   //课程老师名字
    /**
     * parseAnnunciate does not set this, so a parsed notice starts at 0.
     */
    public int isRead;
    public Long lessonStartTime;
    public Long lessonEndTime;
    /**
     * Starts empty, so a notice without attachments has an empty list rather than null, unless
     * setList replaces it.
     */
    public List<Annex> list = new ArrayList<Annex>();


    public Annunciate() {}

    /**
     * Reads in exactly the order that writeToParcel writes. The typed list comes after isRead and
     * before lessonStartTime, so moving a field on one side only would misread every value after
     * it.
     */
    public Annunciate(Parcel in) {
        this.uuid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.start = in.readLong();
        this.end = in.readLong();
        this.type = in.readInt();
        this.schoolId = in.readLong();
        this.schoolName = in.readString();
        this.lessionId = in.readLong();
        this.lessionName = in.readString();
        this.lessionSchoolId = in.readLong();
        this.lessionSchoolName = in.readString();
        this.lessionTeacherId = in.readLong();
        this.lessionTeacherName = in.readString();
        this.isRead = in.readInt();
        this.list = in.createTypedArrayList(Annex.CREATOR);
        this.lessonStartTime = in.readLong();
        this.lessonEndTime = in.readLong();
    }

    /**
     * Copies NoticeEntity fields a through n into the notice fields in declaration order and p and
     * q into the lesson times, then turns each entry of o into an Annex.
     */
    public static Annunciate parseAnnunciate(NoticeEntity noticeEntity) {
        Annunciate annunciate = new Annunciate();
        annunciate.uuid = noticeEntity.a;
        annunciate.title = noticeEntity.b;
        annunciate.content = noticeEntity.c;
        annunciate.start = noticeEntity.d;
        annunciate.end = noticeEntity.e;
        annunciate.type = noticeEntity.f;
        annunciate.schoolId = noticeEntity.g;
        annunciate.schoolName = noticeEntity.h;
        annunciate.lessionId = noticeEntity.i;
        annunciate.lessionName = noticeEntity.j;
        annunciate.lessionSchoolId = noticeEntity.k;
        annunciate.lessionSchoolName = noticeEntity.l;
        annunciate.lessionTeacherId = noticeEntity.m;
        annunciate.lessionTeacherName = noticeEntity.n;
        annunciate.lessonStartTime = noticeEntity.p;
        annunciate.lessonEndTime = noticeEntity.q;

        //处理附件
        if (noticeEntity.o != null) {
            // When o is null this branch is skipped, and the list keeps its initial empty value.
            annunciate.list = new ArrayList<>();
            List<Annex> annexes = new ArrayList<>();
            for (NoticeAttach noticeAttach : noticeEntity.o) {
                // Only fields a, b and d of each NoticeAttach are used. d supplies both the url
                // and, through FileUtils.getFileType, the fileType. annunciateUuid is not set
                // here.
                Annex annex = new Annex();
                annex.name = noticeAttach.a;
                annex.size = noticeAttach.b;
                annex.fileType = FileUtils.getFileType(noticeAttach.d);
                annex.url = noticeAttach.d;
                annexes.add(annex);
            }
            annunciate.list.addAll(annexes);
        }
        return annunciate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeInt(this.type);
        dest.writeLong(this.schoolId);
        dest.writeString(this.schoolName);
        dest.writeLong(this.lessionId);
        dest.writeString(this.lessionName);
        dest.writeLong(this.lessionSchoolId);
        dest.writeString(this.lessionSchoolName);
        dest.writeLong(this.lessionTeacherId);
        dest.writeString(this.lessionTeacherName);
        dest.writeInt(this.isRead);
        // writeTypedList writes the list through each Annex's own writeToParcel, and the
        // constructor reads it back with createTypedArrayList and Annex.CREATOR.
        dest.writeTypedList(this.list);
        dest.writeLong(this.lessonStartTime);
        dest.writeLong(this.lessonEndTime);
    }

    public static final Parcelable.Creator<Annunciate> CREATOR = new Parcelable.Creator<Annunciate>() {
        @Override
        public Annunciate createFromParcel(Parcel source) {
            return new Annunciate(source);
        }

        @Override
        public Annunciate[] newArray(int size) {
            return new Annunciate[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The instanceof test accepts subclasses, and it returns false for null.
        if (o instanceof Annunciate) {
            Annunciate a = (Annunciate)o;
            // Each nullable field matches when both sides are null or equal. isRead and list are
            // not compared, so two notices that differ only in read state or attachments are
            // equal.
            return ((uuid != null) ? uuid.equals(a.uuid) : (a.uuid == null)) &&
                    ((title != null) ? title.equals(a.title) : (a.title == null)) &&
                    ((content != null) ? content.equals(a.content) : (a.content == null)) &&
                    ((start != null) ? start.equals(a.start) : (a.start == null)) &&
                    ((end != null) ? end.equals(a.end) : (a.end == null)) &&
                    ((type != null) ? type.equals(a.type) : (a.type == null)) &&
                    ((schoolId != null) ? schoolId.equals(a.schoolId) : (a.schoolId == null)) &&
                    ((schoolName != null) ? schoolName.equals(a.schoolName) : (a.schoolName == null)) &&
                    ((lessionId != null) ? lessionId.equals(a.lessionId) : (a.lessionId == null)) &&
                    ((lessionName != null) ? lessionName.equals(a.lessionName) : (a.lessionName == null)) &&
                    ((lessionSchoolId != null) ? lessionSchoolId.equals(a.lessionSchoolId) : (a.lessionSchoolId == null)) &&
                    ((lessionSchoolName != null) ? lessionSchoolName.equals(a.lessionSchoolName) : (a.lessionSchoolName == null)) &&
                    ((lessionTeacherId != null) ? lessionTeacherId.equals(a.lessionTeacherId) : (a.lessionTeacherId == null)) &&
                    ((lessonStartTime != null) ? lessonStartTime.equals(a.lessonStartTime) : (a.lessonStartTime == null)) &&
                    ((lessonEndTime != null) ? lessonEndTime.equals(a.lessonEndTime) : (a.lessonEndTime == null)) &&
                    ((lessionTeacherName != null) ? lessionTeacherName.equals(a.lessionTeacherName) : (a.lessionTeacherName == null));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, with a multiplier of 31 and null counting as
        // 0. For example, with every field null except lessonEndTime = 5, the result is 5, since
        // Long.hashCode(5) is 5.
        int hashCode = ((uuid != null) ? uuid.hashCode() : 0);
        hashCode = hashCode * 31 + ((title != null) ? title.hashCode() : 0);
        hashCode = hashCode * 31 + ((content != null) ? content.hashCode() : 0);
        hashCode = hashCode * 31 + ((start != null) ? start.hashCode() : 0);
        hashCode = hashCode * 31 + ((end != null) ? end.hashCode() : 0);
        hashCode = hashCode * 31 + ((type != null) ? type.hashCode() : 0);
        hashCode = hashCode * 31 + ((schoolId != null) ? schoolId.hashCode() : 0);
        hashCode = hashCode * 31 + ((schoolName != null) ? schoolName.hashCode() : 0);
        hashCode = hashCode * 31 + ((lessionId != null) ? lessionId.hashCode() : 0);
        hashCode = hashCode * 31 + ((lessionName != null) ? lessionName.hashCode() : 0);
        hashCode = hashCode * 31 + ((lessionSchoolId != null) ? lessionSchoolId.hashCode() : 0);
        hashCode = hashCode * 31 + ((lessionSchoolName != null) ? lessionSchoolName.hashCode() : 0);
        hashCode = hashCode * 31 + ((lessionTeacherId != null) ? lessionTeacherId.hashCode() : 0);
        hashCode = hashCode * 31 + ((lessionTeacherName != null) ? lessionTeacherName.hashCode() : 0);
        hashCode = hashCode * 31 + ((lessonStartTime != null) ? lessonStartTime.hashCode() : 0);
        hashCode = hashCode * 31 + ((lessonEndTime != null) ? lessonEndTime.hashCode() : 0);
        return hashCode;
    }

    public List<Annex> getList() {
        return list;
    }

    public void setList(List<Annex> list) {
        // Stores the caller's list itself, so later changes the caller makes to it show up here.
        this.list = list;
    }
}
