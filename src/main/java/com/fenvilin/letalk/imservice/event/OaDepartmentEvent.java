/*
 * Carries the result of an OA department query: a Status fixed at construction, plus a department
 * name, a department list response or a person list response. Each payload is filled afterwards by
 * its own setter. Any payload that is not set stays null.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.http.rsp.attendance.DptUserListResponse;
import com.fenvilin.letalk.http.rsp.attendance.OAUnSignListResponse;

/**
 * OA的部门事件
 */
public class OaDepartmentEvent {

    public enum Status {
        /** 获取部门列表成功*/
        GET_OA_DPT_SUCCESS,
        /** 获取部门列表失败*/
        GET_OA_DPT_FAIL,
        /** 获取部门人员成功*/
        GET_OA_DPT_PERSON_SUCCESS,
        /** 获取部门人员失败*/
        GET_OA_DPT_PERSON_FAIL,
        GET_OA_DPT_PERSON_NUM_THAN_MAX,
        GET_OA_DPT_PERSON_NUM_LESS_THREE
    }




    private Status status;

    /** 部门姓名*/
    private String deptName;


    /** 部门人数信息*/
    private OAUnSignListResponse persons;

    /** 部门列表*/
    private DptUserListResponse departments;

    public OAUnSignListResponse getPersons() {
        return persons;
    }

    public void setPersons(OAUnSignListResponse persons) {
        this.persons = persons;
    }



    /**
     * This is the only constructor and it requires a status, so every event has one. Status has no
     * setter and cannot change later.
     */
    public OaDepartmentEvent(Status status) {
        this.status = status;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptName() {
        return deptName;
    }


    public Status getStatus() {
        return status;
    }

    public void setDepartments(DptUserListResponse departments) {
        this.departments = departments;
    }

    public DptUserListResponse getDepartments() {
        return departments;
    }
}
