/*
 * Relays messages from UserInfoLoader and other senders to a UserInfoListener. They arrive on the
 * looper of the thread that created this handler, because the no-argument Handler constructor
 * binds to the current thread's looper. handleMessage maps each message code to one listener
 * method and casts msg.obj and the Bundle extras to the types that method takes.
 */
package com.fenvilin.letalk.ui.handler;

import android.os.Handler;
import android.os.Message;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.entity.contact.UserDetail;

import java.lang.ref.WeakReference;

public class UserInfoHandler extends Handler {
    /**
     * Weak, so a pending message does not keep the listener alive; once the listener is collected,
     * every message is ignored.
     */
    private WeakReference<UserInfoListener> listenerRef;

    public UserInfoHandler(UserInfoListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        if (listenerRef == null || listenerRef.get() == null) return;
        UserInfoListener userInfoListener = listenerRef.get();
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                userInfoListener.onProgress((Float) msg.obj);
                break;
            case 3:
                userInfoListener.onUnreadCountChanged((Integer) msg.obj);
                break;
            case 4:
                userInfoListener.onFinished();
                break;
            case 5:
                userInfoListener.onMessageReceived((ChatMessage) msg.obj);
                break;
            // UserInfoLoader sends 4103 with values read from the local cache and 4101 with the
            // network result. The 4101 Bundle may lack either key, and getParcelable then yields
            // null for that argument.
            case 4101:
            case 4103:
                userInfoListener.onFriendInfoLoaded((String) msg.obj, (UserDetail) msg.getData().getParcelable("DATA_FRIEND"), (UserDetail)
                        msg.getData().getParcelable("DATA_MY"));
                break;
            case 4100:
            case 4102:
                userInfoListener.onGroupInfoLoaded((String) msg.obj, (UserDetail) msg.getData().getParcelable("DATA_GROUP"), (UserDetail) msg
                        .getData()
                        .getParcelable("DATA_MY"));
                break;
            case 4120:
                userInfoListener.onSessionChanged((String) msg.obj);
                break;
            case 4106:
                userInfoListener.onRefresh2();
                break;
        }
    }

    /**
     * Callbacks run on this handler's looper thread, and codes not listed in the switch reach none
     * of them.
     */
    public interface UserInfoListener {
        void onProgress(float progress);

        void onUnreadCountChanged(int unreadTotal);

        void onFinished();

        void onMessageReceived(ChatMessage chatMessage);

        void onSessionChanged(String sessionKey);

        void onFriendInfoLoaded(String sessionKey, UserDetail friendInfo, UserDetail myInfo);

        void onGroupInfoLoaded(String sessionKey, UserDetail groupInfo, UserDetail myInfo);

        void onRefresh2();
    }
}
