/*
 * Carries the outcome of a form or approval request as a FormAction plus the payload that action
 * needs. Only the action, and for list results the form groups, come through constructors. Every
 * other payload is attached afterwards with its setter, so the sender must set fields before
 * posting and the receiver must read the field that matches the action. Fields never set stay
 * null, or 0 for the int fields.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.http.entity.oa.form.FormGroup;
import com.fenvilin.letalk.http.entity.oa.form.FormItem;
import com.fenvilin.letalk.http.rsp.attendance.ApprovalFormDetailResponse;
import com.fenvilin.letalk.http.rsp.attendance.ContentResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormDetailResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormSummaryListResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormTemplateResponse;

import java.util.List;

public class FormEvent {

    /**
     * Actions mostly come in success and failure pairs per request;
     * GET_FORM_WILL_HANDLE_COUNT_SUCCESS, the two IS_SCROLLVIEW values and
     * FORM_APPROVAL_SUCCESS_TO_FINISH stand alone.
     */
    public enum FormAction {
        GET_FORM_LIST_SUCCESS,
        GET_FORM_LIST_FAIL,

        GET_FORM_WILL_HANDLE_COUNT_SUCCESS,

        GET_FORM_SEND_LIST_SUCCESS,
        GET_FORM_SEND_LIST_FAIL,

        // 获取回退节点成功
        GET_BACK_NODE_LIST_SUCCESS,
        // 获取回退节点失败
        GET_BACK_NODE_LIST_FAIL,
        // 获取表单模板、表单实例及详情
        GET_FORM_TEMP_LATE_BYID_SUCCESS,
        GET_FORM_TEMP_LATE_BYID_FATL,
        // 提交表单请求
        ADD_FORM_TEMP_SUCCESS,
        ADD_FORM_TEMP_FATL,
        // 审批回显
        GET_FORM_PRIVIEW_SUCCESS,
        GET_FORM_PRIVIEW_FAIL,
        INVALID_FORM_SUCCESS,
        INVALID_FORM_FAIL,
        // 审批请求
        FORM_APPROVAL_SUCCESS,
        FORM_APPROVAL_FAIL,
        //表单审批条件
        IS_CAN_APPROVE_SUCCESS,
        IS_CAN_APPROVE_FAIL,
        IS_SCROLLVIEW_DWON,
        IS_SCROLLVIEW_TOP,
        FORM_APPROVAL_SUCCESS_TO_FINISH,
        // 获取编辑表单数据成功
        GET_EDIT_FORMINFO_SUCCESS,
        GET_EDIT_FORMINFO_FAIL;

    }

    /**
     * Each response field is named after the type it holds; approvalResponse holds the
     * ContentResponse of an approval request.
     */
    private FormAction action;
    /**
     * Filled only by the two-argument constructor; no setter exists.
     */
    private List<FormGroup> forms;
    /**
     * The wildcard type lets a list of any FormItem subtype be stored; through this type, callers
     * can read elements as FormItem but cannot add any except null.
     */
    private List<? extends FormItem> items;
    private String title;
    private FormSummaryListResponse summaryListResponse;
    private int handleCount;
    private FormTemplateResponse templateResponse;
    private ApprovalFormDetailResponse approvalDetailResponse;
    private FormDetailResponse formDetailResponse;
    private ContentResponse approvalResponse;
    private int approveStatus;
    /**
     * maxCount and index carry no range checks; their setters store any int, including negatives.
     */
    private int maxCount;
    private int index;


    /**
     * Leaves every payload null or 0, so only the action reaches the receiver unless setters
     * follow.
     */
    public FormEvent(FormAction action) {
        this.action = action;
    }

    public FormEvent(FormAction action, List<FormGroup> forms) {
        this.action = action;
        this.forms = forms;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The action is fixed at construction and has no setter, so one instance cannot be reused for
     * another action.
     */
    public FormAction getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FormGroup> getForms() {
        return forms;
    }

    public List<? extends FormItem> getItems() {
        return items;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through getItems.
     */
    public void setItems(List<? extends FormItem> items) {
        this.items = items;
    }


    /**
     * 获取请求结果
     */
    public FormSummaryListResponse getSummaryListResponse() {
        return summaryListResponse;
    }

    public void setSummaryListResponse(FormSummaryListResponse summaryListResponse) {
        this.summaryListResponse = summaryListResponse;
    }

    /**
     * 待处理数量
     */
    public int getHandleCount() {
        return handleCount;
    }

    public void setHandleCount(int handleCount) {
        this.handleCount = handleCount;
    }

    public FormTemplateResponse getTemplateResponse() {
        return templateResponse;
    }

    public void setTemplateResponse(FormTemplateResponse templateResponse) {
        this.templateResponse = templateResponse;
    }

    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    public ApprovalFormDetailResponse getApprovalDetailResponse() {
        return approvalDetailResponse;
    }

    public void setApprovalDetailResponse(ApprovalFormDetailResponse approvalDetailResponse) {
        this.approvalDetailResponse = approvalDetailResponse;
    }

    public ContentResponse getApprovalResponse() {
        return approvalResponse;
    }

    public void setApprovalResponse(ContentResponse approvalResponse) {
        this.approvalResponse = approvalResponse;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public FormDetailResponse getFormDetailResponse() {
        return formDetailResponse;
    }

    public void setFormDetailResponse(FormDetailResponse formDetailResponse) {
        this.formDetailResponse = formDetailResponse;
    }
}
