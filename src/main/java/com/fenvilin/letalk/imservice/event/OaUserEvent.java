/*
 * Carries the outcome of an OA staff query: a user info entity, a sign list response, an unsigned
 * list response, a remark text and a Status. Unlike the department and report events, status has a
 * setter. One instance can therefore be built empty and labelled later, or relabelled.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.rsp.attendance.OASignListResponse;
import com.fenvilin.letalk.http.rsp.attendance.UnSignInfoListResponse;

/**
 * OA人员变更事件
 */
public class OaUserEvent {

    /**
     * The sign list statuses come as separate user and team success and fail entries, while
     * GET_OA_INTERFACE_FAIL has no matching success value.
     */
    public enum Status {
        /**
         * 获取员工信息成功
         */
        GET_OA_USER_SUCCESS,
        /**
         * 获取员工信息失败
         */
        GET_OA_USER_FAIL,

        /** 获取签到总人数数量*/
        GET_OA_SIGN_COUNT,

        /** 获取本部门签到总人数数量*/
        GET_OA_TEAM_SIGN_COUNT,
        /** OA接口获取失败*/
        GET_OA_INTERFACE_FAIL,
        /** 考勤订阅成功*/
        SUB_OA_SUCCESS,
        /** 考勤订阅失败*/
        SUB_OA_FAIL,

        /**
         * 按人员获取签到列表
         */
        GET_SIGN_LIST_BY_USER,

        /**
         * 按部门获取签到列表
         */
        GET_SIGN_LIST_BY_TEAM,

        /**
         * 按人员获取签到失败
         */
        GET_SIGN_LIST_BY_USER_FAIL,

        /**
         * 按部门获取签到失败
         */
        GET_SIGN_LIST_BY_TEAM_FAIL,

        /**
         * 按部门员工未签到/迟到/外勤未确认类型获取列表成功
         */
        GET_UN_SIGN_LIST_SUCCESS,

        /**
         * 按部门员工获取列表失败
         */
        GET_UN_SIGN_LIST_FAIL,
        /**
         * 获取组织架构信息成功
         */
        GET_OA_ORG_LAYER_SUCCESS,
        /**
         * 获取组织架构信息失败
         */
        GET_OA_ORG_LAYER_FAIL

    }


    /**
     * oaEntity is set only by the (oaEntity, status) constructor; with no setter, events built any
     * other way return null from getOaEntity.
     */
    private OrgUserInfo oaEntity;

    /**
     * remark is a free text field tied to no status; it stays null until setRemark runs.
     */
    private String remark;

    /**
     * signList and unSignList are independent payloads set by separate setters. Either or both may
     * be null for a given status.
     */
    private OASignListResponse signList;

    private UnSignInfoListResponse unSignList;

    private Status status;


    /**
     * The no-argument form leaves status null until setStatus is called.
     */
    public OaUserEvent() {
    }

    public OaUserEvent(OrgUserInfo oaEntity, Status status) {
        this.oaEntity = oaEntity;
        this.status = status;
    }


    public OaUserEvent(Status status) {
        this.status = status;
    }

    public void setSignList(OASignListResponse signList) {
        this.signList = signList;
    }

    public void setUnSignList(UnSignInfoListResponse unSignList) {
        this.unSignList = unSignList;
    }

    public UnSignInfoListResponse getUnSignList() {
        return unSignList;
    }

    public OASignListResponse getSignList() {
        return signList;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public OrgUserInfo getOaEntity() {
        return oaEntity;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * setStatus replaces the status without clearing payloads, so a reused event keeps whatever
     * lists and remark it already held.
     */
    public void setStatus(Status status) {
        this.status = status;
    }
}
