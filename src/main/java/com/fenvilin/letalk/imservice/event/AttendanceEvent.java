/*
 * Carries the outcome of an attendance request as a Status plus whichever payload fits it: a rule,
 * a single record, a record list, a count or a summary text. The constructors set the status, and
 * one of them also sets the rule. The other payloads are filled afterwards by their setters.
 * Status has no setter, so it is fixed once the event is built.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRecord;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRule;

import java.util.List;

/**
 * 考勤事件
 */
public class AttendanceEvent {

    public enum Status {
        /** 获取考勤规则设置成功*/
        GET_ATTENDANCE_INFO_SUCCESS,
        /** 获取考勤规则设置失败*/
        GET_ATTENDANCE_INFO_FAIL,
        /** 签到成功*/
        SIGN_CARD_SUCCESS,
        /** 签到失败*/
        SIGN_CARD_FAIL,
        /** 更新签到记录成功*/
        UPDATE_SIGN_SUCCESS,
        /** 更新签到记录失败*/
        UPDATE_SIGN_FAIL
    }

    private Status status;

    private AttendanceRule attendance;

    private AttendanceRecord record;

    private List<AttendanceRecord> records;

    /**
     * The no-argument constructor leaves status null, so getStatus returns null for events built
     * this way.
     */
    public AttendanceEvent() {
    }

    /**
     * count reads 0 until setCount runs, which looks the same as a real count of zero.
     */
    private int count;

    private String summary;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public AttendanceEvent(AttendanceRule attendance, Status status) {
        this.attendance = attendance;
        this.status = status;
    }


    public AttendanceEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public AttendanceRule getAttendance() {
        return attendance;
    }

    public AttendanceRecord getRecord() {
        return record;
    }

    public void setRecord(AttendanceRecord record) {
        this.record = record;
    }

    public List<AttendanceRecord> getRecords() {
        return records;
    }

    public void setRecords(List<AttendanceRecord> records) {
        this.records = records;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
