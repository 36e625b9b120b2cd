/*
 * Shows a department's monthly attendance records of one type, taken ready-made from the fragment
 * arguments, with a count line above the list. onCreate unpacks the list, the type code and a
 * hyphen-separated year-month, and derives the record count and the type label. onViewCreated sets
 * the title, fills the count text and adapter, and toggles between the list and the empty view. A
 * tap on a record opens the per-person monthly statistics screen for that record, passing on the
 * same type and year-month.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.MonthDptSignInfo;
import com.fenvilin.letalk.ui.activity.oa.sign.MonthPersonStatisticsListActivity;
import com.fenvilin.letalk.ui.adapter.MonthStatisticsAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.util.List;

/**
 * Description:月统计二级页面中的列表
 */
public class MonthStatisticsListFragment extends BaseFragment {

    private MonthStatisticsAdapter adapter;
    private List<MonthDptSignInfo> signInfos;
    private int signInfoType;
    private String yearMonth;
    /**
     * This is the number of records received, used only in the count text. It stays 0 when the
     * list argument is missing.
     */
    private int signInfoCount;
    private String year;
    private String month;

    private String typeLabel; // 迟到、早退、旷工、漏记或外勤
    private ListView listView;
    private LeTalkEmptyView emptyView;
    private TextView countText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // 获取部门月统计信息
            signInfos = arguments.getParcelableArrayList("MonthDptSignInfoList");
            // 获取部门月统计信息类型：迟到、早退、漏记、外勤或旷工
            signInfoType = arguments.getInt("MonthDptSignInfoType", -1);
            // 获取月份字符串
            yearMonth = arguments.getString("MonthDptSignInfoMonth", "");
            // Only a value with exactly one hyphen sets year and month, from the parts before and
            // after it. An empty value, or one with any other number of parts, leaves both null.
            if (!TextUtils.isEmpty(yearMonth)) {
                String[] data = yearMonth.split("-");
                if (data.length == 2) {
                    year = data[0];
                    month = data[1];
                }
            }
            if (signInfos != null) {
                signInfoCount = signInfos.size();
            }
            // The label is derived here in onCreate because initViews uses it for the title and
            // count text, and initViews runs later, in onViewCreated.
            setTypeLabel(signInfoType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_month_statistics_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        setTitle(typeLabel);
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        countText = (TextView) view.findViewById(R.id.tv_date_count);
        refreshView();
    }

    private void refreshView() {
        countText.setText(String.format(getString(R.string.oa_punch_date_count), year, month, typeLabel, signInfoCount));
        setupAdapter();
        updateListState();
    }

    private void setupAdapter() {
        adapter = new MonthStatisticsAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MonthStatisticsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is used to index the same signInfos list that updateListState hands
                // to the adapter, so adapter positions and list indexes match.
                MonthDptSignInfo signInfo = signInfos.get(position);
                if (signInfo != null) {
                    openPersonStatistics(signInfo);
                }
            }
        });
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * 打开月统计个人二级页面
     * @param signInfo 部门月统计信息
     */
    private void openPersonStatistics(MonthDptSignInfo signInfo) {
        Intent intent = new Intent(getActivity(), MonthPersonStatisticsListActivity.class);
        intent.putExtra("MonthDptSignInfoType", signInfoType);
        intent.putExtra("MonthDptSignInfoMonth", yearMonth);
        // The clicked record is passed on whole, together with the type and the unsplit year-month
        // string from the arguments.
        intent.putExtra("MonthDptSignInfo", signInfo);
        startActivity(intent);
    }

    private void updateListState() {
        // A missing or empty list hides both the list and the count line and shows the "no data"
        // view. The adapter is then left without records.
        if (signInfos == null || signInfos.size() == 0) {
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            listView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        } else {
            emptyView.hideLoading();
            listView.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            adapter.setRecords(signInfos);
        }
    }

    /**
     * Codes 1 to 5 map to late, leaving early, absenteeism, missed punch and field work. Any other
     * code, including the default -1, leaves typeLabel null.
     */
    private void setTypeLabel(int signInfoType) {
        switch (signInfoType) {
            case 1:
                typeLabel = getString(R.string.oa_punch_late);
                break;
            case 2:
                typeLabel = getString(R.string.oa_punch_leave_early);
                break;
            case 3:
                typeLabel = getString(R.string.oa_punch_absenteeism);
                break;
            case 4:
                typeLabel = getString(R.string.oa_punch_miss);
                break;
            case 5:
                typeLabel = getString(R.string.oa_punch_field);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
