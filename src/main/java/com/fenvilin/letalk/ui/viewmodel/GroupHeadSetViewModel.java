/*
 * Uploads a group head image and reports the outcome through LiveData. setGroupHead starts the
 * upload through GroupManager with the path and group id passed to it. The result arrives later as
 * a GroupEvent on the default EventBus. setGroupId registers this model for those events, so it
 * must be called before the upload, and onCleared unregisters it.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;

import de.greenrobot.event.EventBus;

public class GroupHeadSetViewModel extends ViewModel {

    private long groupId;
    private volatile MutableLiveData<Pair<Integer, String>> previewResult;

    @Override
    protected void onCleared() {
        super.onCleared();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Creates previewResult lazily and reuses it across calls, so repeated uploads report to the
     * same observer.
     */
    public LiveData<Pair<Integer, String>> setGroupHead(String path,Long groupId) {
        if (previewResult == null) {
            this.previewResult = new MutableLiveData<>();
        }
        GroupManager.getInstance().uploadGroupHead(groupId, path);
        return this.previewResult;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus calls this by its onEvent name. Preview events map to 0 for success, 1 for failure
     * and 2 for timeout, and no message is carried. postValue allows delivery from any thread.
     * Nothing is posted until setGroupHead has created previewResult.
     */
    public void onEvent(GroupEvent event) {
        if (event != null) {
            switch (event.getResult()) {
                case GROUP_HEAD_IMAGE_PREVIEW_SUCCESS:
                    if (this.previewResult != null) {
                        this.previewResult.postValue(new Pair<>(0, null));
                    }
                    break;
                case GROUP_HEAD_IMAGE_PREVIEW_FAIL:
                    if (this.previewResult != null) {
                        this.previewResult.postValue(new Pair<>(1, null));
                    }
                    break;
                case GROUP_HEAD_IMAGE_PREVIEW_TIME_OUT:
                    if (this.previewResult != null) {
                        this.previewResult.postValue(new Pair<>(2, null));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
