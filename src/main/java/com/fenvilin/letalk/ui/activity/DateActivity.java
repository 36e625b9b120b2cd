/*
 * Shows the days that have records for a queried date as a seven-column calendar grid, and opens
 * the chat record for a tapped day. The date comes from the launch intent or the arguments bundle
 * and goes to ChatRecordQueryViewModel, whose day-list LiveData fills DateAdapter. A tapped day
 * goes back through selectDay. The selected-record LiveData then starts a position query, and each
 * position it emits opens the record through GroupNavigator. readState calls viewModel, so
 * initViews must have run first.
 */
package com.fenvilin.letalk.ui.activity;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.MenuItem;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.DateActivityBinding;
import com.fenvilin.letalk.datebase.entity.ChatRecordEntity;
import com.fenvilin.letalk.http.entity.DayEntity;
import com.fenvilin.letalk.http.entity.DayRecordEntity;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.DateAdapter;
import com.fenvilin.letalk.ui.navigation.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.ChatRecordQueryViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 *  时间查询Activiy
 */
public class DateActivity extends BaseDataBindingActivity<DateActivityBinding>{

    private DateAdapter adapter;
    /**
     * Starts empty, and each non-empty day list delivered to dayListObserver replaces it rather
     * than appending to it.
     */
    private List<DayRecordEntity> records = new ArrayList<>();
    private ChatRecordQueryViewModel viewModel;
    private GridLayoutManager layoutManager;

    //查询时间
    private String date;

    @Override
    protected void readState(Bundle arguments) {
        Intent intent = this.getLaunchIntent();
        if(intent!=null&&intent.hasExtra("DATA")){
            date = intent.getStringExtra("DATA");
        }
        // The arguments bundle is read second, so its DATA value wins over the launch intent's; if
        // neither has one, date stays null and is passed on anyway.
        if(arguments!=null&&arguments.containsKey("DATA")){
            date = arguments.getString("DATA");
        }
        viewModel.loadDays(date);
    }

    @Override
    protected void onInvalidState(Bundle bundle) {

    }

    @Override
    protected int getBindingLayoutId() {
        return R.layout.activity_date;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupBackButton();
        setToolbar(getString(R.string.search_by_time_date),false);
        viewModel = ViewModelProviders.of(this).get(ChatRecordQueryViewModel.class);
        viewModel.getDayRecords().observe(this, dayListObserver);
        viewModel.getSelectedRecord().observe(this, selectedRecordObserver);
        adapter = new DateAdapter(this);
        // Seven columns, one per weekday. For example, an item of view type 3 takes 1 column,
        // while any type outside 2 to 5, such as 0, takes all 7 and sits on its own row.
        layoutManager = new GridLayoutManager(this,7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // day cells take one column of the week row, everything else the full row
                switch (adapter.getItemViewType(i)){
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        return 1;
                    default:
                        return 7;
                }
            }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnDateClickListener(new DateAdapter.OnDateClickListener() {
            @Override
            public void onClick(DayEntity dayEntity) {
                // Sends the queried date together with the tapped day; the result comes back
                // through selectedRecordObserver, not as a return value.
                viewModel.selectDay(date,dayEntity.day);
            }
        });
    }

    /**
     * Registered with observe in initViews, so it is tied to this activity's lifecycle
     * state.
     */
    private Observer<List<DayRecordEntity>> dayListObserver = new Observer<List<DayRecordEntity>>() {
        @Override
        public void onChanged(@Nullable List<DayRecordEntity> dayRecordEntities) {
            updateRecords(dayRecordEntities);
        }

        public void updateRecords(@Nullable List<DayRecordEntity> newRecords) {
            // A null list and an empty list are handled alike: both hide the grid and show the
            // empty placeholder.
            if(newRecords!=null&&!newRecords.isEmpty()){
                binding.emptyLayout.setVisibility(View.GONE);
                binding.recyclerView.setVisibility(View.VISIBLE);
                records = newRecords;
                adapter.setData(records);
                // Scrolls toward the position equal to the record count, at or near the end of the
                // grid.
                binding.recyclerView.smoothScrollToPosition(records.size());
            }else {
                binding.recyclerView.setVisibility(View.GONE);
                binding.emptyLayout.setVisibility(View.VISIBLE);
                // setBackground exists only from API 16, so older devices keep the image's layout
                // background.
                if (Build.VERSION.SDK_INT >= 16) {
                    binding.emptyImage.setBackground(getResources().getDrawable(R.drawable.ic_role_empty));
                }
                binding.emptyText.setText(R.string.empty_no_data);
            }
        }
    };

    private Observer<ChatRecordEntity> selectedRecordObserver = new Observer<ChatRecordEntity>() {
        @Override
        public void onChanged(@Nullable ChatRecordEntity chatRecordEntity) {
            onRecordSelected(chatRecordEntity);
        }

        public void onRecordSelected(@Nullable ChatRecordEntity record) {
            observeProgress(record);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        // Returns true for every item, so nothing is passed on to the superclass.
        return true;
    }

    private void observeProgress(ChatRecordEntity record) {
        LiveData<Integer> progressLiveData = viewModel.queryRecordPosition(record);
        // Drops observers this activity already has on the returned LiveData, so if the same
        // instance comes back for a later selection, only one observer opens the record.
        progressLiveData.removeObservers(this);
        progressLiveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                onProgressChanged(integer);
            }

            public void onProgressChanged(@Nullable Integer progress) {
                GroupNavigator.openChatRecord(DateActivity.this,record,progress.intValue());
            }
        });
    }
}
