/*
 * Shows a session's chat history, loading up to maxCount messages through the view model and then
 * scrolling to the row after a chosen message. onDataLoaded reads the target message and the count
 * from the launch intent before handing over to the base class. initHistoryMessageList observes
 * the loaded list, appends each delivered list, and after a short delay scrolls if the adapter
 * holds the target. The options menu is left empty.
 */
package com.fenvilin.letalk.ui.activity;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.ui.activity.base.BaseMessageActivity;

import java.util.List;

/**
 * Query the chat history.
 * <p>The result includes the message which the user query and most recent messages</p>
 * <p>We specific the count of query by {@link #maxCount}</p>
 */
public class QueryMessageActivity extends BaseMessageActivity {

    /**
     * Message to scroll to; stays null without a DATA extra, and then no scrolling is attempted.
     */
    private ChatMessage queryEntity;
    /**
     * Count passed to loadMessages; without a MAX_COUNT extra it keeps the field default of 0.
     */
    private int maxCount;

    /**
     * Both extras are read before super.onDataLoaded, so the fields are already set when the base
     * class runs its own setup.
     */
    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        Intent intent = getLaunchIntent();
        if (intent != null && intent.hasExtra("DATA")) {
            queryEntity = (ChatMessage) intent.getSerializableExtra("DATA");
        }

        if (intent != null && intent.hasExtra("MAX_COUNT")) {
            maxCount = intent.getIntExtra("MAX_COUNT", 20);
        }

        super.onDataLoaded(savedInstanceState);
    }

    @Override
    protected void initHistoryMessageList() {
        // Messages are loaded only when external storage write permission is granted; otherwise
        // nothing is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest
                .permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            messageViewModel.loadMessages(sessionKey, maxCount).observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    handleMessages((List<ChatMessage>) o);
                }

                public void handleMessages(@Nullable List<ChatMessage> messageList) {
                    if (isActivityAlive() && messageList != null) {
                        // Counts every non-null list the observer delivers, so each emission adds
                        // one page.
                        historyPageCount++;

                        appendMessages(messageList);

                        if (queryEntity != null) {
                            // Waits 200 ms after appending before looking up the position, and
                            // rechecks that the activity is alive and the adapter exists because
                            // either may have changed in between.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActivityAlive() && messageAdapter != null && messageAdapter.containsMsgId(queryEntity.getMsgId())) {
                                        Integer position = messageAdapter.indexOfMsgId(queryEntity.getMsgId());
                                        // Scrolls to the row after the match, e.g. a match at
                                        // index 4 in 10 items passes 10 >= 5 and scrolls to 5.
                                        if (position != null && messageAdapter.getItemCount() >= position + 1) {
                                            binding.messageList.scrollToPosition(position + 1);
                                        }
                                    }
                                }
                            }, 200);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base result is kept so the menu still shows, but with every item removed.
        boolean result = super.onCreateOptionsMenu(menu);

        // no button
        menu.clear();

        return result;
    }

}
