/*
 * Carries the outcome of an attendance report query or a field approval action. It holds a Status,
 * one typed response field per kind of query, and an optional message. Only the constructor sets
 * status. Each response field and the message are filled by their own setter, so every field a
 * caller does not set stays null.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.http.rsp.attendance.DayDptSignInfoStatisticResponse;
import com.fenvilin.letalk.http.rsp.attendance.DayPersonSignInfoResponse;
import com.fenvilin.letalk.http.rsp.attendance.DayPersonSignResponse;
import com.fenvilin.letalk.http.rsp.attendance.FieldConfirmationListResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthDptSignResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthPersonSignAbnormalResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthPersonSignStatResponse;
import com.fenvilin.letalk.http.rsp.attendance.NoBodyResponse;

/**
 * 考勤报表事件
 */
public class OaReportEvent {

    /**
     * Status values come in SUCCESS and FAIL pairs, one pair per response field: day department
     * stats, pending field approvals, month department stats, month and day person stats, month
     * person records, approval result, and month abnormal info.
     */
    public enum Status {
        /** 获取当日部门人员考勤统计成功*/
        QUERY_DAY_DPT_SIGN_INFO_STATISTICS_SUCCESS,
        /** 获取当日部门人员考勤统计失败*/
        QUERY_DAY_DPT_SIGN_INFO_STATISTICS_FAIL,
        /**获取待审批外勤记录分页列表成功 */
        QUERY_PENDING_APPROVAL_SIGN_PAGE_SUCCESS,
        /**获取待审批外勤记录分页列表失败 */
        QUERY_PENDING_APPROVAL_SIGN_PAGE_FAIL,
        /** 获取当月部门人员考勤统计信息成功*/
        QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_SUCCESS,
        /** 获取当月部门人员考勤统计信息失败*/
        QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_FAIL,
         /** 获取个人当月考勤统计信息成功*/
        QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_SUCCESS,
        /** 获取个人当月考勤统计信息失败*/
        QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_FAIL,
         /** 获取个人当日考勤统计信息成功*/
        QUERY_DAY_PERSON_SIGN_INFO_STATISTICS_SUCCESS,
        /** 获取个人当日考勤统计信息失败*/
        QUERY_DAY_PERSON_SIGN_INFO_STATISTICS_FAIL,
         /** 获取个人月度考勤记录成功*/
        QUERY_MONTH_PERSON_SIGN_INFO_SUCCESS,
        /** 获取个人月度考勤记录失败*/
        QUERY_MONTH_PERSON_SIGN_INFO_FAIL,
        /**审批外勤业务操作成功 */
        APPROVAL_SIGN_SUCCESS,
        /**审批外勤业务操作失败 */
        APPROVAL_SIGN_FAIL,
        /**查询个人当月考勤异常信息成功 */
        QUERY_MONTH_PERSON_SIGN_INFO_ABNORMAL_SUCCESS,
        /**查询个人当月考勤异常信息失败 */
        QUERY_MONTH_PERSON_SIGN_INFO_ABNORMAL_FAIL
    }

    /**
     * Only the one-argument constructor assigns status; the no-argument constructor leaves it
     * null, and there is no setter.
     */
    private Status status;

    /**
     * getStatistics reads the statistics field declared below it; Java allows a member to be used
     * before its declaration in the class body.
     */
    public DayDptSignInfoStatisticResponse getStatistics() {
        return statistics;
    }

    /**
     * Setters never touch status, and nothing checks that a payload matches it. An event can
     * therefore hold, for example, monthPersonStats under a day status.
     */
    public void setStatistics(DayDptSignInfoStatisticResponse statistics) {
        this.statistics = statistics;
    }


    /** 当日部门考勤统计信息*/
    private DayDptSignInfoStatisticResponse statistics;

    /** 当日待审批人员列表*/
    private FieldConfirmationListResponse fieldConfirmationList;

    /** 当月部门考勤统计信息*/
    private MonthDptSignResponse monthDepartmentStats;

    /** 个人当月考勤统计信息*/
    private MonthPersonSignStatResponse monthPersonStats;

    /** 个人当日考勤统计信息*/
    private DayPersonSignInfoResponse dayPersonStats;

    /** 个人月度考勤记录*/
    private DayPersonSignResponse monthPersonRecords;

    /** 审批外勤业务操作结果*/
    private NoBodyResponse approvalResult;

    /**查询个人当月考勤异常信息 */
    private MonthPersonSignAbnormalResponse monthAbnormalInfo;

    /** OA反馈的消息*/
    private String message;


    /**
     * Builds an event with no status; only the payload setters can fill it, and getStatus returns
     * null.
     */
    public OaReportEvent() {
    }

    public OaReportEvent(Status status) {
        this.status = status;
    }

    /**
     * fieldConfirmationList goes with the QUERY_PENDING_APPROVAL_SIGN_PAGE statuses and holds the
     * paged list of field records awaiting approval.
     */
    public FieldConfirmationListResponse getFieldConfirmationList() {
        return fieldConfirmationList;
    }

    public void setFieldConfirmationList(FieldConfirmationListResponse fieldConfirmationList) {
        this.fieldConfirmationList = fieldConfirmationList;
    }

    public MonthDptSignResponse getMonthDepartmentStats() {
        return monthDepartmentStats;
    }

    public void setMonthDepartmentStats(MonthDptSignResponse monthDepartmentStats) {
        this.monthDepartmentStats = monthDepartmentStats;
    }

    public MonthPersonSignStatResponse getMonthPersonStats() {
        return monthPersonStats;
    }

    public void setMonthPersonStats(MonthPersonSignStatResponse monthPersonStats) {
        this.monthPersonStats = monthPersonStats;
    }

    public DayPersonSignInfoResponse getDayPersonStats() {
        return dayPersonStats;
    }

    public void setDayPersonStats(DayPersonSignInfoResponse dayPersonStats) {
        this.dayPersonStats = dayPersonStats;
    }

    public DayPersonSignResponse getMonthPersonRecords() {
        return monthPersonRecords;
    }

    public void setMonthPersonRecords(DayPersonSignResponse monthPersonRecords) {
        this.monthPersonRecords = monthPersonRecords;
    }

    public NoBodyResponse getApprovalResult() {
        return approvalResult;
    }

    public void setApprovalResult(NoBodyResponse approvalResult) {
        this.approvalResult = approvalResult;
    }

    /**
     * monthAbnormalInfo stays null unless setMonthAbnormalInfo runs, for any status.
     */
    public MonthPersonSignAbnormalResponse getMonthAbnormalInfo() {
        return monthAbnormalInfo;
    }

    public void setMonthAbnormalInfo(MonthPersonSignAbnormalResponse monthAbnormalInfo) {
        this.monthAbnormalInfo = monthAbnormalInfo;
    }

    /**
     * message is independent of status and stays null unless setMessage is called, including on
     * FAIL events.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }
}
