/*
 * Decides how the chat screen loads history when it opens. With more than 13 unread messages it
 * shows dialog 1 and loads the unread history, or falls back to normal history when there is no
 * network. Otherwise it loads history only if external storage write permission is granted;
 * without that permission, nothing is loaded here.
 */
package com.fenvilin.letalk.ui.activity.message;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.imservice.entity.GroupMemberInfo;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.ui.activity.base.BaseMessageActivity;
import com.fenvilin.letalk.utils.NetworkUtils;

/**
 * 聊天窗口Activity
 */
public class MessageActivity extends BaseMessageActivity {


    @Override
    protected void initHistoryMessageList() {
        GroupMemberInfo session = UnreadMsgManager.getInstance().findSession(sessionKey);
        // The threshold is strict: 14 unread takes this branch, while 13 falls through to the
        // permission check.
        if(session!=null && session.getUnreadCount()> 13){
            if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                showDialog(1);
                loadUnreadHistory(session);
            } else {
                loadHistoryMessages();
            }
        }else if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            Debugger.d("MessageActivity", "initHisMessageList, reqHistoryMsg, unRead count is " + (session != null ? session.getUnreadCount() : 0));
            loadHistoryMessages();
        }
    }
}
