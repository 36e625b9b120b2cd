/*
 * Holds a group's session and its member list for a management screen.
 * QrCodeHelper.loadGroupInfoAndMembers fills both. The two LiveData objects are created once in
 * the constructor and reused by every load. Observers attached through the getters therefore keep
 * receiving results across reloads.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.chat.QrCodeHelper;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.rx.ValueDisposableObserver;

import java.util.List;

/**
 * 群管理
 */
public class GroupManagerViewModel extends ViewModel {
    /**
     * Pending load; it is disposed on reload and in onCleared.
     */
    private ValueDisposableObserver<String, Pair<Integer, Object>> request;
    /**
     * Pairs a Boolean flag, set by QrCodeHelper, with the members, each joined to its contact
     * entity.
     */
    private MutableLiveData<Pair<Boolean, List<Pair<GroupMemberEntity, ContactEntity>>>> memberLiveData;
    private MutableLiveData<SessionEntity> groupLiveData;

    public GroupManagerViewModel() {
        this.groupLiveData = new MutableLiveData<>();
        this.memberLiveData = new MutableLiveData<>();
    }

    public LiveData<SessionEntity> getGroupLiveData() {
        return this.groupLiveData;
    }

    public LiveData<Pair<Boolean, List<Pair<GroupMemberEntity, ContactEntity>>>> getMemberLiveData() {
        return this.memberLiveData;
    }

    /**
     * Only the most recent request is kept; a new load disposes the one before it.
     */
    public void loadGroups(String groupIds) {
        if (this.request != null && !this.request.isDisposed()) {
            this.request.dispose();
        }
        // Results are written into the shared LiveData fields rather than into a new object for
        // each call.
        this.request = QrCodeHelper.loadGroupInfoAndMembers(groupIds, this.groupLiveData, this.memberLiveData);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (this.request != null && !this.request.isDisposed()) {
            this.request.dispose();
        }
    }
}
