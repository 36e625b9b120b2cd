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
import android.widget.ListView;

import com.fenvilin.letalk.databinding.ListBinding;
import com.fenvilin.letalk.datebase.entity.ChatRecordEntity;

import java.util.List;

/**
 * Query the chat history.
 * <p>The result includes the message which the user query and most recent messages</p>
 * <p>We specific the count of query by {@link #maxCount}</p>
 */
public class QueryMessageActivity extends BaseMessageActivity {

    private ChatRecordEntity queryEntity;
    private int maxCount;

    /**
     * Both extras are read before super.initData, so the fields are already set when the base
     * class runs its own setup.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getLaunchIntent();
        if (intent != null && intent.hasExtra("DATA")) {
            queryEntity = (ChatRecordEntity) intent.getSerializableExtra("DATA");
        }

        if (intent != null && intent.hasExtra("MAX_COUNT")) {
            // The default of 20 applies only when MAX_COUNT exists but is not an int. With no
            // MAX_COUNT extra at all, maxCount stays 0.
            maxCount = intent.getIntExtra("MAX_COUNT", 20);
        }

        super.initData(savedInstanceState);
    }

    @Override
    protected void loadMessages() {
        // Messages are observed only once write-storage permission is granted. Without it nothing
        // loads and the list stays empty.
        if (ContextCompat.checkSelfPermission(this, Manifest
                .permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            messageViewModel.getMessages(sessionKey, maxCount).observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    handleMessages((List<ChatRecordEntity>) o);
                }

                public void handleMessages(@Nullable List<ChatRecordEntity> messageList) {
                    if (isActive() && messageList != null) {
                        historyPageCount++;

                        appendMessages(messageList);
                        ((ListBinding) binding).listView.refresh();

                        if (queryEntity != null) {
                            // The jump waits 200 ms after refresh. If the record was not appended
                            // by then, nothing is selected.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActive() && messageAdapter != null && messageAdapter.containsMessage
                                            (queryEntity.getId())) {
                                        Integer position = messageAdapter.getMessagePosition(queryEntity.getId());
                                        ListView listView = (ListView) ((ListBinding) binding).listView
                                                .getRefreshableView();
                                        // The row selected is one past the adapter position, e.g.
                                        // adapter position 4 selects row 5. This happens only when
                                        // the list count is at least position + 1.
                                        if (listView != null && position != null && listView.getCount() >= position + 1) {
                                            listView.setSelection(position + 1);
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
        // The base result is kept, but every item is cleared, so this screen shows no menu
        // actions.
        boolean result = super.onCreateOptionsMenu(menu);

        // no button
        menu.clear();

        return result;
    }

}
