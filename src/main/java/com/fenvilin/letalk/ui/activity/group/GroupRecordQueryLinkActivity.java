/*
 * Lists the messages returned for a keyword query as links, and opens the tapped one through
 * ChatUiHelper.openShare. initViews builds the view model, subscribes linkObserver to the keyword
 * results and sets the item click listener. onDataLoaded reads the query, rebuilds the adapter
 * with it and starts loadKeyword. Results arrive in linkObserver, which attaches the adapter to
 * the list only when there is something to show.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.RecordQueryLinkBinding;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.LinkRecordAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.ChatRecordQueryViewModel;

import java.util.List;

public class GroupRecordQueryLinkActivity extends BaseDataBindingActivity<RecordQueryLinkBinding> {

    private ChatRecordQueryViewModel viewModel;

    private LinkRecordAdapter adapter;

    /**
     * Query text from the intent or saved state; it is passed both to the adapter and to
     * loadKeyword.
     */
    private String queryData;

    private Observer<List<ChatMessage>> linkObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object o) {
            showLinks((List<ChatMessage>) o);
        }

        // A non-empty list attaches the adapter and fills it. Null or empty shows the no-data page
        // and leaves the list without this adapter.
        public void showLinks(@Nullable List<ChatMessage> messages) {
            if (messages != null && !messages.isEmpty()) {
                binding.searchLink.setAdapter(adapter);
                binding.emptyView.hideEmpty();
                adapter.setItems(messages);
            } else {
                binding.emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        }
    };

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        Intent intent = getLaunchIntent();
        if (intent != null && intent.hasExtra("DATA")) {
            queryData = intent.getStringExtra("DATA");
        }

        // Checked after the intent, so a saved DATA value overrides the launch extra.
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            queryData = savedInstanceState.getString("DATA");
        }

        // Replaces the adapter made in initViews with one that carries the query just read. The
        // click listener reads the field at click time, so it uses this newer instance.
        adapter = new LinkRecordAdapter(this, queryData);
        viewModel.loadKeyword(queryData);
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_record_query_link;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar();
        setToolbarTitle(getString(R.string.search_by_network_link), false);

        viewModel = ViewModelProviders.of(this).get(ChatRecordQueryViewModel.class);
        viewModel.getKeywordRecords().observe(this, linkObserver);

        adapter = new LinkRecordAdapter(this, queryData);
        binding.searchLink.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each listed item is cast to ShareMessage; position i indexes the adapter that
                // linkObserver filled.
                ChatUiHelper.openShare(GroupRecordQueryLinkActivity.this, (ShareMessage) adapter.getItem(i));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home closes the screen and consumes the event; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
