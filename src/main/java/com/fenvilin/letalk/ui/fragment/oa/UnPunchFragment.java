/*
 * Shows one day's records of people who did not punch, in three tabs: All, Missing and
 * Absenteeism. The tabs sit above a list of records. onCreate takes the three lists from the
 * arguments. Once the view exists, setupPage builds the tabs with their counts, wires the adapters
 * and shows the list for punchType. A tab tap sets punchType from the tab's rank and swaps the
 * shown list and filter. A record tap opens AttendanceUserDetailActivity for the record at that
 * position in the current list.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.DayDptSignInfo;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceUserDetailActivity;
import com.fenvilin.letalk.ui.adapter.PunchRecordAdapter;
import com.fenvilin.letalk.ui.adapter.PunchTypeAdapter;
import com.fenvilin.letalk.ui.entity.location.SelectableLocation;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.util.ArrayList;
import java.util.List;

public class UnPunchFragment extends BaseFragment {


    private RecyclerView recyclerView;

    private ListView listView;

    private LeTalkEmptyView emptyView;

    private PunchTypeAdapter tabAdapter;

    private PunchRecordAdapter detailAdapter;

    private List<SelectableLocation> tabs;

    /**
     * Organisation id from the arguments, forwarded unchanged to the detail screen.
     */
    private long orgId;

    /**
     * Records per tab from the arguments. Each is null when its key or the arguments are absent,
     * and the tabs count null as zero. absenteeismInfos is read from the "unClockAbsenteeismList"
     * key.
     */
    private List<DayDptSignInfo> absenteeismInfos;
    private List<DayDptSignInfo> unClockInfos;
    private List<DayDptSignInfo> unClockMissingInfos;

    /**
     * Day string from the arguments, forwarded as is to the detail screen.
     */
    private String day;

    /**
     * Status of the selected tab: 0 all, 1 missing, 2 absenteeism. It is never read from the
     * arguments, so the page always opens on the All tab.
     */
    private int punchType = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle argument = getArguments();
            day = argument.getString("day");
            orgId = argument.getLong("orgId");
            absenteeismInfos = argument.getParcelableArrayList("unClockAbsenteeismList");
            unClockInfos = argument.getParcelableArrayList("unClockList");
            unClockMissingInfos = argument.getParcelableArrayList("unClockMissingList");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unpunch, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Views and the layout manager must exist before setupPage, which uses them through the
     * adapters.
     */
    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.rv_punch_type);
        listView = view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        setupPage();

    }

    /**
     * buildTabs must fill tabs and initAdapters must create both adapters before showContent uses
     * them.
     */
    private void setupPage() {
        buildTabs();
        initAdapters();
        showContent();
    }

    /**
     * Builds three tabs whose rank equals their position, so position and punchType coincide here.
     * Each score is the size of its list, and the tab whose rank matches punchType is checked.
     */
    private void buildTabs() {
        if (tabs != null) {
            tabs.clear();
        } else {
            tabs = new ArrayList<>();
        }

        SelectableLocation allTab = new SelectableLocation();
        allTab.setScore(unClockInfos != null ? unClockInfos.size() : 0);
        allTab.setName(getString(R.string.oa_punch_all));
        allTab.setRank(0);
        allTab.setChecked(punchType == 0);
        tabs.add(allTab);

        SelectableLocation missingTab = new SelectableLocation();
        missingTab.setScore(unClockMissingInfos != null ? unClockMissingInfos.size() : 0);
        missingTab.setName(getString(R.string.oa_punch_miss));
        missingTab.setRank(1);
        missingTab.setChecked(punchType == 1);
        tabs.add(missingTab);

        SelectableLocation absenteeismTab = new SelectableLocation();
        absenteeismTab.setScore(absenteeismInfos != null ? absenteeismInfos.size() : 0);
        absenteeismTab.setName(getString(R.string.oa_punch_absenteeism));
        absenteeismTab.setRank(2);
        absenteeismTab.setChecked(punchType == 2);
        tabs.add(absenteeismTab);

    }

    /**
     * The empty view depends only on the All list. With no unpunched records at all, neither of
     * the other lists is consulted.
     */
    private void showContent() {
        tabAdapter.setTypes(tabs);
        if (unClockInfos == null || unClockInfos.size() == 0) {
            emptyView.show(R.drawable.ic_empty_content, R.string.empty_no_data);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.hide();
            listView.setVisibility(View.VISIBLE);
            switch (punchType){
                case 0:
                    showInfos(unClockInfos);
                    break;
                case 1:
                    showInfos(unClockMissingInfos);
                    break;
                case 2:
                    showInfos(absenteeismInfos);
                    break;
                default:
                    break;
            }
        }
    }
    private void initAdapters() {
        tabAdapter = new PunchTypeAdapter(getActivity());
        recyclerView.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener(new PunchTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ranks 0 to 2 equal the positions. For example, tapping position 1 gives
                // punchType 1 and shows the missing list.
                punchType = tabs.get(position).getRank();
                switch (punchType){
                    case 0:
                        showInfos(unClockInfos);
                        break;
                    case 1:
                        showInfos(unClockMissingInfos);
                        break;
                    case 2:
                        showInfos(absenteeismInfos);
                        break;
                    default:
                        break;
                }
                // The filter follows the tab even when showInfos hid the list. In that case the
                // adapter keeps the previously shown records.
                detailAdapter.setStatusFilter(punchType);
                selectTab(position);

            }
        });

        detailAdapter = new PunchRecordAdapter(getActivity());
        // Here the filter is set before the adapter is attached to the list, while punchType is
        // still 0.
        detailAdapter.setStatusFilter(punchType);
        listView.setAdapter(detailAdapter);
        detailAdapter.setOnItemClickListener(new PunchRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is used as an index into the list for the current punchType.
                openUserDetail(position, punchType);
            }
        });

        // Visible by default. showContent and showInfos hide it again when there is nothing to
        // show.
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Null and empty lists both show the empty view and hide the list, so setRecords only ever
     * receives a non-empty list.
     */
    private void showInfos(List<DayDptSignInfo> infos) {
        if(infos == null || infos.size() == 0){
            emptyView.show(R.drawable.ic_empty_content, R.string.empty_no_data);
            listView.setVisibility(View.GONE);
        }else{
            emptyView.hide();
            listView.setVisibility(View.VISIBLE);
            detailAdapter.setRecords(infos);
        }
    }

    /**
     * Flips the checked flag on the shared tab objects and passes a new list of those same
     * objects, so tabs stays in step with the selection.
     */
    private void selectTab(int position) {
        List<SelectableLocation> items = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            SelectableLocation item = tabs.get(i);
            if (i == position) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
            items.add(i, item);
        }
        tabAdapter.setTypes(items);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the detail screen for the tapped record. Returns without doing anything when there is
     * no activity or it is finishing.
     */
    private void openUserDetail(int position,  int type) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        long userId = 0;
        String userName = "";
        String dptName = "";

        // A tap is resolved against the list for type. The same position in another list would be
        // a different record.
        switch (type){
            case 0:
                userId = unClockInfos.get(position).getLekeUserId();
                userName = unClockInfos.get(position).getUserName();
                dptName = unClockInfos.get(position).getDptName();
                break;
            case 1:
                userId = unClockMissingInfos.get(position).getLekeUserId();
                userName = unClockMissingInfos.get(position).getUserName();
                dptName = unClockMissingInfos.get(position).getDptName();
                break;
            case 2:
                userId = absenteeismInfos.get(position).getLekeUserId();
                userName = absenteeismInfos.get(position).getUserName();
                dptName = absenteeismInfos.get(position).getDptName();
                break;
            default:
                break;
        }

        Intent intent = new Intent(getActivity(), AttendanceUserDetailActivity.class);
        intent.putExtra("orgId", orgId);
        intent.putExtra("day", day);
        intent.putExtra("UserId", userId);
        intent.putExtra("KEY_OA_USER_NAME", userName);
        intent.putExtra("dptName", dptName);
        startActivity(intent);
    }


}
