/*
 * Decides how the chat screen loads its history when it opens. Sessions with more than 13 unread
 * messages on Wi-Fi show a dialog and load the unread messages. The same sessions off Wi-Fi get
 * the normal history request. Other sessions load history only when storage write permission is
 * granted.
 */
package com.fenvilin.letalk.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.imservice.entity.SessionInfo;
import com.fenvilin.letalk.imservice.manager.SessionCacheManager2;
import com.fenvilin.letalk.utils.NetworkUtils;

/**
 * 点对点/群聊面板，处理消息
 */
public class MessageActivity extends BaseMessageActivity {

    @Override
    protected void initHisMessageList() {
        SessionInfo sessionInfo = SessionCacheManager2.getInstance().getSessionInfo(this.sessionKey);
        // 未读数较多时弹出提示并加载未读消息
        if (sessionInfo != null && sessionInfo.getUnreadCount() > 13) {
            // With 14 or more unread messages, Wi-Fi shows dialog 1 and loads the unread messages.
            // Off Wi-Fi, the normal history request runs instead. Exactly 13 takes the else
            // branch.
            if (NetworkUtils.isWifiConnected(getApplicationContext())) {
                showDialog(1);
                loadUnreadMessages(sessionInfo);
            } else {
                requestHistoryMessages();
            }
        } else {
            // With 13 or fewer unread messages, history is requested only when
            // WRITE_EXTERNAL_STORAGE is granted; otherwise this method loads nothing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Debugger.d("MessageActivity",  "initHisMessageList, reqHistoryMsg, unRead count is " + (sessionInfo != null ? sessionInfo.getUnreadCount() : 0));
                requestHistoryMessages();
            }
        }
    }
}
