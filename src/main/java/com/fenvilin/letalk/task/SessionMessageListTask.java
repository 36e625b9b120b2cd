/*
 * A background task whose result, a list of chat messages, is appended to a BaseMessageActivity
 * when the task finishes. It keeps the type, session key and SessionEntity given at construction
 * and exposes them through getters.
 */
package com.fenvilin.letalk.task;

import android.content.Context;

import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.ui.activity.base.BaseMessageActivity;

import java.util.List;

public class SessionMessageListTask extends TaskController<Void, Void, List<ChatMessage>> {


    private int type;
    private String sessionKey;
    private SessionEntity listener;


    public SessionMessageListTask(Context context, int type, String sessionKey, SessionEntity listener) {
        super(context);
        this.type = type;
        this.sessionKey = sessionKey;
        this.listener = listener;
    }

    @Override
    protected List<ChatMessage> doInBackground(Context context, Void... params) throws Exception {
        // The result is whatever TaskController's own doInBackground returns for these arguments.
        return super.doInBackground(context, params);
    }

    @Override
    protected void onError(Context context, Exception e) {
        // A failure is printed and nothing more; appendMessages is not called from here.
        e.printStackTrace();
    }

    @Override
    protected void onPostExecute(Context context, List<ChatMessage> messages) {
        // Only a BaseMessageActivity context receives the list; any other context gets nothing.
        if (context != null && context instanceof BaseMessageActivity) {
            ((BaseMessageActivity) context).appendMessages(messages);
        }
    }

    public int getType() {
        return type;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public SessionEntity getListener() {
        return listener;
    }
}
