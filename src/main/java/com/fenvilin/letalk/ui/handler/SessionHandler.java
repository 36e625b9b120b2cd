package com.fenvilin.letalk.ui.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvilin.letalk.imservice.entity.ChatListItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Hands the session list built on the chat tab's worker thread back to the main thread
 * (what = 1, obj = the list). The listener is held weakly, so a pending message does not keep a
 * closed tab alive.
 */
public class SessionHandler extends Handler {
    private final WeakReference<Listener> listener;

    public SessionHandler(Listener listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        Listener target = listener.get();
        if (msg.what == 1 && target != null) {
            target.onSessionListLoaded((List<ChatListItem>) msg.obj);
        }
    }

    public interface Listener {
        void onSessionListLoaded(List<ChatListItem> recentSessionList);
    }
}
