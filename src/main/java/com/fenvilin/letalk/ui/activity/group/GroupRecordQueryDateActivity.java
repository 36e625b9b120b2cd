/*
 * Lists the dates returned for a record query in a seven-column grid, and opens a message when a
 * day is tapped. initViews creates the ChatRecordQueryViewModel, subscribes to its date-list and
 * single-record LiveData, and wires up the adapter. onDataLoaded then reads the query and asks the
 * view model to load dates. A day tap calls loadSingle, and the returned message reaches
 * messageObserver. locateMessage then asks for a count and hands the message and that count to
 * ChatUiHelper.openQueryMessage.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.MenuItem;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.RecordQueryDateBinding;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.DateQueryAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.entity.date.DayEntity;
import com.fenvilin.letalk.ui.entity.date.DateEntity;
import com.fenvilin.letalk.ui.viewmodel.ChatRecordQueryViewModel;

import java.util.List;

public class GroupRecordQueryDateActivity extends BaseDataBindingActivity<RecordQueryDateBinding> {

    private DateQueryAdapter adapter;

    private ChatRecordQueryViewModel viewModel;

    /**
     * Query string resolved in onDataLoaded; the same value is reused for the date load and for
     * every later loadSingle call on a day tap.
     */
    private String queryData;

    /**
     * Raw Observer cast to the list type. A non-empty list swaps the empty view for the grid,
     * while null or an empty list hides the grid and shows the no-data page.
     */
    private Observer<List<DateEntity>> dateObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object o) {
            showRecords((List<DateEntity>) o);
        }

        public void showRecords(@Nullable List<DateEntity> entities) {
            if (entities != null && !entities.isEmpty()) {
                binding.emptyView.hideEmpty();
                binding.rvView.setVisibility(View.VISIBLE);
                adapter.setEntities(entities);
                // Targets position size, one past the last index, so the grid scrolls to its final
                // rows.
                binding.rvView.smoothScrollToPosition(entities.size());
            } else {
                binding.rvView.setVisibility(View.GONE);
                binding.emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        }
    };

    /**
     * Receives the record found for a tapped day and passes it on to locateMessage.
     */
    private Observer<ChatMessage> messageObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object o) {
            openMessage((ChatMessage) o);
        }

        public void openMessage(@Nullable ChatMessage message) {
            locateMessage(message);
        }
    };

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        Intent intent = getLaunchIntent();
        if (intent != null && intent.hasExtra("DATA")) {
            queryData = intent.getStringExtra("DATA");
        }

        // Read after the intent, so a saved DATA value wins over the launch extra when both are
        // present.
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            queryData = savedInstanceState.getString("DATA");
        }

        // viewModel is assigned in initViews, which must have run before this point or this call
        // fails on a null reference.
        viewModel.loadDate(queryData);
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_record_query_date;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar();
        setToolbarTitle(getString(R.string.search_by_time_date), false);

        viewModel = ViewModelProviders.of(this).get(ChatRecordQueryViewModel.class);
        viewModel.getDateRecords().observe(this, dateObserver);
        viewModel.getSingleRecord().observe(this, messageObserver);

        adapter = new DateQueryAdapter(this);
        // Seven columns: items of view type 2 to 5 take one cell each, so seven of them fill a
        // row, and every other view type spans all seven cells as a full-width row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 7;
                switch (adapter.getItemViewType(position)) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        spanSize = 1;
                        break;
                    default:
                        break;
                }
                return spanSize;
            }
        });
        binding.rvView.setLayoutManager(layoutManager);
        binding.rvView.setAdapter(adapter);

        adapter.setOnDayClickListener(new DateQueryAdapter.OnDayClickListener() {
            @Override
            public void onClick(DayEntity entity) {
                // Pairs the tapped day's date with the same queryData; the match comes back
                // through getSingleRecord to messageObserver.
                viewModel.loadSingle(queryData, entity.date);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Consumes every menu item, not only home, so none of them reaches the superclass handler.
        return true;
    }

    private void locateMessage(ChatMessage message) {
        // Asks the view model for a count tied to this message, then opens the message at that
        // count once it arrives.
        LiveData<Integer> liveData = viewModel.countRecords(message);
        // Clears observers this activity left on the returned LiveData. If the view model hands
        // back the same instance on a later tap, only the new observer opens the message per
        // update.
        liveData.removeObservers(this);
        liveData.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                openAt((Integer) o);
            }

            public void openAt(@Nullable Integer integer) {
                ChatUiHelper.openQueryMessage(GroupRecordQueryDateActivity.this, message, integer.intValue());
            }
        });
    }
}
