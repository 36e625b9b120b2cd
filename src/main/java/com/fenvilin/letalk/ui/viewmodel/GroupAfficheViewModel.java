/*
 * Backs a screen that shows and publishes a group announcement. loadAnnouncement hands the group
 * id and a fresh LiveData to UserInfoRepository, and keeps the returned observer so it can be
 * disposed later. Publishing goes through GroupManager, and the outcome comes back later as a
 * GroupEvent on the default EventBus, which onEvent turns into a code in publishResult. setGroupId
 * must be called first: it sets the id used for publishing and registers this model for those
 * events. onCleared undoes the registration and stops any pending load.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.chat.UserInfoRepository;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.rx.ValueDisposableObserver;

import de.greenrobot.event.EventBus;

public class GroupAfficheViewModel extends ViewModel {

    /**
     * Latest load request; it is disposed before a new one replaces it and when the model is
     * cleared.
     */
    private ValueDisposableObserver<Void[], Pair<Boolean, ContactEntity>> request;
    private volatile MutableLiveData<Pair<Integer, String>> publishResult;
    private long groupId;

    @Override
    protected void onCleared() {
        super.onCleared();
        if (this.request != null && !this.request.isDisposed()) {
            this.request.dispose();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Each call returns its own new LiveData, so a caller must observe the one returned by its
     * latest call.
     */
    public LiveData<Pair<Boolean, ContactEntity>> loadAnnouncement(long groupId) {
        MutableLiveData<Pair<Boolean, ContactEntity>> liveData = new MutableLiveData<>();
        if (this.request != null && !this.request.isDisposed()) {
            this.request.dispose();
        }
        this.request = UserInfoRepository.loadUserInfoLive(groupId, liveData);
        return liveData;
    }

    public LiveData<Pair<Integer, String>> getPublishResult() {
        return publishResult;
    }

    /**
     * Creates publishResult on first use and returns that same instance on later calls, so one
     * observer sees every outcome. The result arrives through onEvent, not from the GroupManager
     * call.
     */
    public LiveData<Pair<Integer, String>> publishAnnouncement(String announcement){
        if (this.publishResult == null) {
            this.publishResult = new MutableLiveData<>();
        }
        GroupManager
                .getInstance()
                .publishAnnouncement(this.groupId, IMLoginManager.getInstance().getPeerId(), announcement);
        return this.publishResult;
    }

    /**
     * EventBus calls this by its onEvent name. Publish events map to 0 for success, 1 for failure
     * with the event's message, and 2 for timeout. postValue is used because delivery may happen
     * off the main thread. An event that arrives before publishAnnouncement has created
     * publishResult is dropped.
     */
    public void onEvent(GroupEvent event) {
        if (event != null) {
            switch (event.getResult()) {
                case GROUP_PUBLISH_ANNOUNCEMENT_SUCCESS:
                    if (this.publishResult != null) {
                        this.publishResult.postValue(new Pair<>(0, null));
                    }
                    break;
                case GROUP_PUBLISH_ANNOUNCEMENT_FAIL:
                    if (this.publishResult != null) {
                        this.publishResult.postValue(new Pair<>(1, event.getMessage()));
                    }
                    break;
                case GROUP_PUBLISH_ANNOUNCEMENT_TIMEOUT:
                    if (this.publishResult != null) {
                        this.publishResult.postValue(new Pair<>(2, null));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
