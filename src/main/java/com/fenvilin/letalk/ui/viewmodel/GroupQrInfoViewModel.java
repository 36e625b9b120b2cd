/*
 * Connects the group QR screen to GroupManager. loadGroupInfo asks for a group's brief info and
 * applyJoinGroup sends a join request, and each returns a LiveData that onEvent later fills from
 * GroupEvent results arriving on the EventBus. Every result is a Pair whose first value is a
 * status code: 0 for success, 1 for failure and 2 for timeout on both requests, plus 3 for an
 * added member and 4 for a dissolved group on the join side. Only loadGroupInfo registers with the
 * EventBus, so join results reach applyJoinData only after loadGroupInfo has been called;
 * onCleared unregisters.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.v4.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class GroupQrInfoViewModel extends ViewModel {

    /**
     * Each load or join call overwrites this, so the last call wins; the sharer-not-in-group
     * branch of onEvent reads it to tell GroupManager which group the failure belongs to.
     */
    private volatile long currentGroupId;//当前加入群组
    /**
     * Both LiveData fields are created on first use and then reused, so repeated calls post into
     * the same observers.
     */
    private MutableLiveData<Pair<Integer, GroupInfo>> groupInfoData = null;
    private MutableLiveData<Pair<Integer, String>> applyJoinData = null;


    /**
     * 载入群二维码信息
     */
    public LiveData<Pair<Integer, GroupInfo>> loadGroupInfo(long groupId) {
        if (groupInfoData == null) {
            groupInfoData = new MutableLiveData<>();
        }
        // greenrobot EventBus throws when an already registered subscriber registers again, so
        // repeated loads check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //请求
        currentGroupId = groupId;
        // The request carries the logged-in user's peer id, and the answer comes back only through
        // onEvent.
        GroupManager.getInstance().requestGroupBriefInfo(groupId, IMLoginManager.getInstance().getPeerId());
        return groupInfoData;
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 申请加入群组
     */
    public MutableLiveData<Pair<Integer, String>> applyJoinGroup(long groupId, long sharerId) {
        if (applyJoinData == null) {
            applyJoinData = new MutableLiveData<>();
        }
        //申请加入
        currentGroupId = groupId;
        ContactUser userEntity = IMLoginManager.getInstance().getLoginInfo();
        // Without login info, the join request is still sent, with an empty name.
        String name = userEntity == null ? "" : userEntity.getName();
        GroupManager.getInstance().applyJoinGroup(groupId, IMLoginManager.getInstance().getPeerId(), name, sharerId);
        return applyJoinData;
    }


    /**
     * Runs for every GroupEvent posted while this model is registered. Results other than the
     * listed ones are ignored, and each branch returns after handling its result. postValue is
     * used because it may be called from any thread.
     */
    public void onEvent(GroupEvent event) {
        if (event != null) {
            //扫描二维码请求群详情结果
            if (event.getResult() == GroupEvent.Result.GROUP_GET_BRIEF_INFO_SUCCESS) {
                GroupInfo groupInfo = event.getQrInfo();
                if (groupInfoData != null) {
                    groupInfoData.postValue(new Pair<>(0, groupInfo));
                }
                return;
            }
            if (event.getResult() == GroupEvent.Result.GROUP_GET_BRIEF_INFO_FAIL) {
                if (groupInfoData != null) {
                    groupInfoData.postValue(new Pair<>(1, null));
                }
                return;
            }

            if (event.getResult() == GroupEvent.Result.GROUP_GET_BRIEF_INFO_TIME_OUT) {
                if (groupInfoData != null) {
                    groupInfoData.postValue(new Pair<>(2, null));
                }
                return;
            }
            //扫描二维码加入事件
            if (event.getResult() == GroupEvent.Result.GROUP_APPLY_JOIN_SUCCESS) {
                if (applyJoinData != null) {
                    applyJoinData.postValue(new Pair<>(0, event.getMessage()));
                }
                return;
            }
            if (event.getResult() == GroupEvent.Result.GROUP_APPLY_JOIN_FAIL) {
                if (applyJoinData != null) {
                    applyJoinData.postValue(new Pair<>(1, event.getMessage()));
                }
                return;
            }

            if (event.getResult() == GroupEvent.Result.GROUP_APPLY_JOIN_TIMEOUT) {
                if (applyJoinData != null) {
                    applyJoinData.postValue(new Pair<>(2, null));
                }
                return;
            }

            //邀请人身份不对
            if (event.getResult() == GroupEvent.Result.GROUP_APPLY_JOIN_FAIL_OF_SHARER_NOT_INTO) {
                // Nothing is posted to applyJoinData in this case, so observers get no value;
                // GroupManager handles it with the group id from the most recent call.
                GroupManager.getInstance().handleSharerNotInGroup(currentGroupId);
                return;
            }
            //群解散
            if (event.getResult() == GroupEvent.Result.GROUP_APPLY_JOIN_FAIL_OF_DISSOLVE) {
                if (applyJoinData != null) {
                    applyJoinData.postValue(new Pair<>(4, null));
                }
                return;
            }

            if (event.getResult() == GroupEvent.Result.GROUP_SCAN_ADD_MEMBER) {
                if (applyJoinData != null) {
                    applyJoinData.postValue(new Pair<>(3, null));
                }
                return;
            }
        }
    }

    /*查看二维码时群信息*/
    public static final class GroupInfo implements Serializable {
        /*群ID*/
        @SerializedName("groupId") public Long groupId;
        /*群名称*/
        @SerializedName("groupName") public String groupName;
        /*群头像*/
        @SerializedName("groupHeaderUrl") public String groupUrl;
        /*邀请人Id*/
        @SerializedName("sharerUserId") public Long sharerUserId;
    }
}
