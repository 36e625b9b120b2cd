/*
 * Carries the outcome of a group operation or group push: a Result naming what happened, plus a
 * sparse set of payloads such as the group entity, a group id, a numeric code, a message, member
 * id lists or QR info. Each constructor pairs the result with one payload shape. Setters can add
 * the group, group id, state, member ids and text afterwards. Fields that a given constructor does
 * not touch stay null or 0, so a reader must know which payloads go with which Result.
 */
package com.fenvilin.letalk.imservice.event;

import android.support.v4.util.ArrayMap;

import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.ui.viewmodel.GroupQrInfoViewModel;

import java.util.List;

/**
 * 群组事件
 */
public class GroupEvent {
    /**
     * group is null for events built from only a result and a group id, code, message or QR info;
     * setGroup can add it later.
     */
    private GroupEntity group;
    private Result result;
    /**
     * groupId is a primitive long, so events that never receive one report 0 rather than null.
     */
    private long groupId;
    /**
     * Only the constructors taking (result, groupId, code) and (result, code, message) set code,
     * and there is no setter, so every other event reports 0.
     */
    private int code;
    /**
     * No constructor takes state, so it holds 0 until setState runs.
     */
    private int state;
    /**
     * memberIds is filled only through setMemberIds and is separate from uids, which only the
     * (result, group, uids) constructor fills.
     */
    private List<Long> memberIds;
    private ArrayMap<Long, List<Long>> memberMap;
    private String text;
    private long ownerId;
    private String message;
    private List<Long> uids;

    private GroupQrInfoViewModel.GroupInfo qrInfo;


    /**
     * Result-only form; every payload keeps its default.
     */
    public GroupEvent(Result result) {
        this.result = result;
    }

    public GroupEvent(Result result, long groupId) {
        this.result = result;
        this.groupId = groupId;
    }

    /**
     * Pairs a group id with a numeric code and leaves group and message null.
     */
    public GroupEvent(Result result, long groupId, int code) {
        this.result = result;
        this.groupId = groupId;
        this.code = code;
    }

    public GroupEvent(Result result, GroupEntity group) {
        this.group = group;
        this.result = result;
    }

    /**
     * uids has no setter, so events built without this constructor return null from getUids.
     */
    public GroupEvent(Result result, GroupEntity group, List<Long> uids) {
        this.result = result;
        this.group = group;
        this.uids = uids;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(List<Long> memberIds) {
        this.memberIds = memberIds;
    }


    public GroupEntity getGroup() {
        return group;
    }

    public void setGroup(GroupEntity group) {
        this.group = group;
    }

    public Result getResult() {
        return result;
    }

    public void setMemberMap(ArrayMap<Long, List<Long>> map) {
        this.memberMap = map;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getCode() {
        return code;
    }

    /**
     * Sets code and message but not groupId, so getGroupId returns 0 unless setGroupId is called
     * afterwards.
     */
    public GroupEvent(Result result, int code, String message) {
        this.code = code;
        this.result = result;
        this.message = message;
    }

    /**
     * message has no setter, so this constructor and the (result, code, message) one are its only
     * sources.
     */
    public GroupEvent(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * qrInfo has no setter, so getQrInfo returns null for events built any other way.
     */
    public GroupEvent(Result result, GroupQrInfoViewModel.GroupInfo info) {
        this.qrInfo = info;
        this.result = result;
    }

    public List<Long> getUids() {
        return uids;
    }

    public GroupQrInfoViewModel.GroupInfo getQrInfo() {
        return qrInfo;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Result covers both request outcomes and server pushes. Many operations come as an OK or
     * SUCCESS, FAIL and TIMEOUT triple, and the NOTIFY values mark pushes.
     */
    public enum Result {
        NONE,
        /**
         * 获取离线群基本信息成功
         */
        GROUP_INFO_OK,
        /**
         * 服务器会话信息变更
         */
        GROUP_INFO_UPDATED,
        /**
         * 已经被删除
         */
        GROUP_INFO_REMOVE,

        /**
         * 群成员变更
         */
        GROUP_MEMBER_CHANGE_SUCCESS,
        GROUP_MEMBER_CHANGE_FAIL,
        GROUP_MEMBER_CHANGE_TIMEOUT,
        GROUP_MEMBER_CHANGE_VERIFY,
        /**
         * 群创建结果返回
         */
        GROUP_CREATE_OK,
        GROUP_CREATE_FAIL,
        GROUP_CREATE_TIMEOUT,

        GROUP_SHIELD_OK,
        GROUP_SHIELD_TIMEOUT,
        GROUP_SHIELD_FAIL,

        GROUP_NAME_MODIFY_OK,
        GROUP_NAME_MODIFY_TIMEOUT,
        GROUP_NAME_MODIFY_FAIL,

        GROUP_CHANGE_NICK_OK,
        GROUP_CHANGE_NICK_FAIL,
        GROUP_CHANGE_NICK_TIMEOUT,

        GROUP_MEMBER_REMARK_OK,
        GROUP_MEMBER_REMARK_FAIL,
        GROUP_MEMBER_REMARK_TIMEOUT,

        /** 群变更群主推送结果返回协议 */
        GROUP_OWNER_CHANGE_OK,
        GROUP_OWNER_CHANGE_FAIL,
        GROUP_OWNER_CHANGE_TIMEOUT,
        /** 重新设置群入群验证，推送结果返回协议 */
        GROUP_MEMBER_VERIFY_OK,
        GROUP_MEMBER_VERIFY_FAIL,
        GROUP_MEMBER_VERIFY_NOTIFY,

        /**
         * 设置修改禁止说话结果返回协议（客户端需要显示禁止说话的对象和状态）
         */
        GROUP_CHANGE_FORBIDDEN_STATUS,
        /**
         * 设置群禁止说话时长结果返回协议
         */
        GROUP_CHANGE_FORBIDDEN_LIST,
        /**
         * 设置群禁止说话时长结果返回协议
         */
        GROUP_OPEN_FORBIDDEN_TALK_FAIL,
        /**
         * 成员被移除群聊 群成员的全部通知协议
         */
        GROUP_MEMBER_KICKOUT_NOTIFY,

        /**
         * 扫码成功添加群聊
         */
        GROUP_SCAN_ADD_MEMBER,

        /** 申请加入群聊 */
        GROUP_APPLY_JOIN_SUCCESS,
        GROUP_APPLY_JOIN_FAIL,
        GROUP_APPLY_JOIN_TIMEOUT,
        //分享群卡片者本人不在群聊中(不在该群内)
        GROUP_APPLY_JOIN_FAIL_OF_SHARER_NOT_INTO,
        //分享群卡片者已解散该群
        GROUP_APPLY_JOIN_FAIL_OF_DISSOLVE,

        /** 删除群聊 */
        GROUP_DELETE_GROUP_OK,
        GROUP_DELETE_GROUP_FAIL,
        GROUP_DELETE_GROUP_TIMEOUT,
        /** 删除群聊通知 */
        GROUP_DELETE_GROUP_NOTIFY,
        /** 收到群解散/审核不通过的通知(来自后台管理平台) */
        GROUP_DELETE_GROUP_NOTIFY_FROM_PLATFORM,
        /** 收到群主发来人员审核不通过的通知 */
        GROUP_OWNER_AUDIT_FAIL,
        /** 获取某个群的部分信息 */
        GROUP_GET_BRIEF_INFO_SUCCESS,
        GROUP_GET_BRIEF_INFO_FAIL,
        GROUP_GET_BRIEF_INFO_TIME_OUT,

        /** 获取某个O群头像 */
        GROUP_HEAD_IMAGE_PREVIEW_SUCCESS,
        GROUP_HEAD_IMAGE_PREVIEW_FAIL,
        GROUP_HEAD_IMAGE_PREVIEW_TIME_OUT,
        /** 群聊发布公告 */
        GROUP_PUBLISH_ANNOUNCEMENT_SUCCESS,
        GROUP_PUBLISH_ANNOUNCEMENT_FAIL,
        GROUP_PUBLISH_ANNOUNCEMENT_TIMEOUT,
        /** 同意群主回复  同意或拒绝成员入群申请 */
        GROUP_AGREE_APPLY_JOIN_SUCCESS,
        GROUP_AGREE_APPLY_JOIN_FAIL,
        GROUP_AGREE_APPLY_JOIN_TIMEOUT,
        /** 群主增加管理员 */
        GROUP_ADD_ADMIN_SUCCESS,
        GROUP_ADD_ADMIN_FAIL,
        GROUP_ADD_ADMIN_SUCCESS_NOTIFY,
        /** 群主删除管理员 */
        GROUP_DELETE_ADMIN_SUCCESS,
        GROUP_DELETE_ADMIN_FAIL,
        GROUP_DELETE_ADMIN_SUCCESS_NOTIFY,
        /** 服务端自动建群成功  */
        GROUP_AUTO_CREATE_SUCCESS,
        /**
         * Auto creation has success and fail values but no timeout value, unlike GROUP_CREATE.
         */
        GROUP_AUTO_CREATE_FAIL
    }

}
