/*
 * Connects a chat screen to the IM layer. bindSession registers this model as the session listener
 * for one chatId and with the EventBus, and onNewMessage passes each incoming message through the
 * UI handler onto the returned LiveData. Other methods start repository work or approve join
 * requests, and onEvent delivers each approval's outcome to a LiveData kept per request key.
 * bindSession must run before requestJoinResult, because only bindSession registers for the group
 * events carrying those outcomes.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.chat.ChatRepository;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.ui.handler.UserInfoHandler;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageViewModel extends ViewModel implements IMMessageManager.SessionListener {


    /*接收消息*/
    private MutableLiveData<ChatMessage> messageLiveData;
    /**
     * Replaced by a new LiveData on each loadMessages call, as collectResult is on each
     * collectMessage call.
     */
    private MutableLiveData<List<ChatMessage>> messageList;
    private MutableLiveData<Integer> collectResult;

    /*唯一标识*/
    private volatile String chatId;
    private volatile long targetId;
    //ui线程
    private UserInfoHandler uiHandler;
    /**
     * Holds only the most recent history load, which onCleared disposes if it is still running.
     */
    private ValueDisposableObserver<Void[], List<ChatMessage>> listTask;
    private ValueDisposableObserver<Void[], Integer> collectTask;
    /*待处理群请求*/
    private Map<Integer, MutableLiveData<Pair<Integer, String>>> pendingJoinResults;

    /**
     * 绑定对话回话上下文
     *
     * @param chatId 唯一标识
     * @return LiveData
     */
    public LiveData<ChatMessage> bindSession(String chatId, UserInfoHandler uiHandler) {
        //注册群事件
        this.chatId = chatId;
        // Incoming messages are posted through this handler. While it is null, onNewMessage
        // drops them.
        this.uiHandler = uiHandler;
        IMMessageManager.getInstance().addSessionListener(this);
        //桥梁
        messageLiveData = new MutableLiveData<>();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A fresh LiveData is created on every call, so observers of one returned earlier get no
        // further messages.
        return messageLiveData;
    }


    @Override
    protected void onCleared() {
        super.onCleared();

        // After this, join outcomes find no pending LiveData and are dropped.
        if (pendingJoinResults != null) {
            pendingJoinResults.clear();
        }
        if (listTask != null && !listTask.isDisposed()) {
            listTask.dispose();
        }
        IMMessageManager.getInstance().removeSessionListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 查看入会结果
     */
    public MutableLiveData<Pair<Integer, String>> requestJoinResult(long targetId, int requestKey) {

        this.targetId = targetId;
        if (pendingJoinResults == null) {
            pendingJoinResults = new HashMap<>();
        }
        // Requests with the same key share one LiveData, but agreeApplyJoin is sent on every call.
        // Example: calling twice with key 7 returns the same LiveData and sends two requests; the
        // first matching event removes the entry, so the second outcome is dropped unless key 7 is
        // requested again.
        if (!pendingJoinResults.containsKey(requestKey)) {
            MutableLiveData<Pair<Integer, String>> liveData = new MutableLiveData<>();
            pendingJoinResults.put(requestKey, liveData);
        }
        MutableLiveData<Pair<Integer, String>> liveData = pendingJoinResults.get(requestKey);
        //发送请求
        GroupManager.getInstance().agreeApplyJoin(targetId, requestKey);
        return liveData;
    }


    public void updateStatus(int number, String chatId) {

        // Nothing reports back when the status update finishes.
        ChatRepository.updateMessageStatusAsync(number, chatId);
    }

    public LiveData<List<ChatMessage>> loadMessages(String chatId, int localId) {

        messageList = new MutableLiveData<>();
        listTask = ChatRepository.loadHistoryMessages(chatId, localId, messageList);
        return messageList;
    }

    public LiveData<Integer> collectMessage(Map<String, Object> messageBody) {
        collectResult = new MutableLiveData<>();
        collectTask = ChatRepository.collectMessage(messageBody, collectResult);
        return collectResult;
    }


    @Override
    public void onNewMessage(final ChatMessage chatMessage) {
        // setValue may only be called on the main thread, so the message goes through the UI
        // handler.
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (messageLiveData != null) {
                        messageLiveData.setValue(chatMessage);
                    }
                }
            });
        }
    }

    @Override
    public String getSessionKey() {
        // The chatId from the last bindSession call, or null before the first one.
        return chatId;
    }


    /**
     * 群事件
     */
    public void onEvent(GroupEvent event) {
        // event.getCode() is matched against the request key given to requestJoinResult. Success
        // posts (requestKey, null) and failure posts (null, message). Any event whose code matches
        // removes the entry, even when its result is neither of these. Example: with key 7
        // pending, an event with code 7 and GROUP_AGREE_APPLY_JOIN_SUCCESS posts (7, null) and
        // empties the map.
        if (event != null && pendingJoinResults != null && !pendingJoinResults.isEmpty()) {

            int requestKey = event.getCode();
            MutableLiveData<Pair<Integer, String>> liveData = pendingJoinResults.get(requestKey);
            if (liveData != null) {

                if (event.getResult() == GroupEvent.Result.GROUP_AGREE_APPLY_JOIN_SUCCESS) {
                    liveData.postValue(new Pair<Integer, String>(requestKey, null));
                } else if (event.getResult() == GroupEvent.Result.GROUP_AGREE_APPLY_JOIN_FAIL) {
                    liveData.postValue(new Pair<Integer, String>(null, event.getMessage()));
                }
                pendingJoinResults.remove(requestKey);
            }
        }
    }

}
