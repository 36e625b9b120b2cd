/*
 * Shows one day's attendance records for an organisation. The records are split by punch status
 * into a horizontal row of status tabs above a list of records. In onCreate the record lists and
 * the starting status are read from the fragment arguments. Once the view exists, setupPage builds
 * the tabs with a count per status, wires both adapters and shows the list for the current status.
 * Tapping a tab turns its rank into punchType. That value picks the list to show and the record
 * adapter's filter, and it decides which list a later record tap reads before
 * AttendanceUserDetailActivity is opened.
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

public class PunchFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private ListView listView;

    private LeTalkEmptyView emptyView;

    private PunchTypeAdapter tabAdapter;

    /**
     * Tab models in display order. A tab's index is its position in the row, while its rank is the
     * status code kept in punchType. selectTab flips flags on these same objects.
     */
    private List<SelectableLocation> tabs;

    private PunchRecordAdapter detailAdapter;

    /**
     * Organisation id from the arguments, forwarded unchanged to the detail screen.
     */
    private long orgId;

    /**
     * Records per status, taken from the arguments. Any of them is null when its key or the whole
     * arguments bundle is absent, and the tab counts treat null as zero.
     */
    private List<DayDptSignInfo> allInfos;
    private List<DayDptSignInfo> lateInfos;
    private List<DayDptSignInfo> leaveEarlyInfos;
    private List<DayDptSignInfo> absenteeismInfos;
    private List<DayDptSignInfo> normalInfos;
    private List<DayDptSignInfo> outWorkInfos;
    private List<DayDptSignInfo> missingInfos;

    /**
     * Status code of the selected tab: 0 all, 1 normal, 2 late, 3 leave early, 4 absenteeism, 5
     * missing, 10 out work. It chooses the list shown, the adapter's status filter and the list
     * openUserDetail indexes into.
     */
    private int punchType;

    /**
     * Day string from the arguments, forwarded as is to the detail screen.
     */
    private String day;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every list stays null and punchType stays 0, so the page opens on the
        // All tab with every count at zero and the empty view shown.
        if (getArguments() != null) {
            Bundle argument = getArguments();
            day = argument.getString("day");
            // A missing "type" defaults to 0, the All tab.
            punchType = argument.getInt("type", 0);
            orgId = argument.getLong("orgId");
            allInfos = argument.getParcelableArrayList("allList");
            lateInfos = argument.getParcelableArrayList("lateList");
            leaveEarlyInfos = argument.getParcelableArrayList("leaveEarlyList");
            absenteeismInfos = argument.getParcelableArrayList("absenteeismList");
            normalInfos = argument.getParcelableArrayList("normalList");
            outWorkInfos = argument.getParcelableArrayList("outWorkList");
            missingInfos = argument.getParcelableArrayList("missingList");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_punch, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Views and the layout manager must be in place before setupPage, because the adapters,
     * visibility changes and scrolling it triggers all use them.
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_punch_type);
        listView = view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal, so the status tabs form a single scrollable row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        setupPage();
    }

    /**
     * The order matters. buildTabs fills tabs before showContent hands them to the tab adapter,
     * and initAdapters creates both adapters that showContent then uses.
     */
    private void setupPage() {
        buildTabs();
        initAdapters();
        showContent();
    }

    /**
     * Rebuilds all seven tabs, reusing the existing List instance when there is one. Each tab's
     * score is the size of its status list. Only the tab whose rank equals punchType is checked,
     * so an unknown type leaves none checked. Example: with type 2 and five late records, the Late
     * tab at position 2 shows 5 and is checked.
     */
    private void buildTabs() {
        if (tabs != null) {
            tabs.clear();
        } else {
            tabs = new ArrayList<>();
        }

        SelectableLocation allTab = new SelectableLocation();
        allTab.setScore(allInfos != null ? allInfos.size() : 0);
        allTab.setName(getString(R.string.oa_punch_all));
        allTab.setRank(0);
        allTab.setChecked(punchType == 0);
        tabs.add(allTab);

        SelectableLocation normalTab = new SelectableLocation();
        normalTab.setScore(normalInfos != null ? normalInfos.size() : 0);
        normalTab.setName(getString(R.string.oa_punch_normal));
        normalTab.setRank(1);
        normalTab.setChecked(punchType == 1);
        tabs.add(normalTab);

        SelectableLocation lateTab = new SelectableLocation();
        lateTab.setScore(lateInfos != null ? lateInfos.size() : 0);
        lateTab.setName(getString(R.string.oa_punch_late));
        lateTab.setRank(2);
        lateTab.setChecked(punchType == 2);
        tabs.add(lateTab);

        SelectableLocation leaveEarlyTab = new SelectableLocation();
        leaveEarlyTab.setScore(leaveEarlyInfos != null ? leaveEarlyInfos.size() : 0);
        leaveEarlyTab.setName(getString(R.string.oa_punch_leave_early));
        leaveEarlyTab.setRank(3);
        leaveEarlyTab.setChecked(punchType == 3);
        tabs.add(leaveEarlyTab);

        SelectableLocation absenteeismTab = new SelectableLocation();
        absenteeismTab.setScore(absenteeismInfos != null ? absenteeismInfos.size() : 0);
        absenteeismTab.setName(getString(R.string.oa_punch_absenteeism));
        absenteeismTab.setRank(4);
        absenteeismTab.setChecked(punchType == 4);
        tabs.add(absenteeismTab);

        SelectableLocation missingTab = new SelectableLocation();
        missingTab.setScore(missingInfos != null ? missingInfos.size() : 0);
        missingTab.setName(getString(R.string.oa_punch_miss));
        missingTab.setRank(5);
        missingTab.setChecked(punchType == 5);
        tabs.add(missingTab);

        SelectableLocation outWorkTab = new SelectableLocation();
        outWorkTab.setScore(outWorkInfos != null ? outWorkInfos.size() : 0);
        outWorkTab.setName(getString(R.string.oa_punch_field));
        // Out work has rank 10 but sits at position 6. Tab clicks therefore map position to rank
        // through getRank instead of using the position as the status.
        outWorkTab.setRank(10);
        outWorkTab.setChecked(punchType == 10);
        tabs.add(outWorkTab);

    }

    /**
     * Hands the tabs to the adapter and shows the list for punchType. When the All list is null or
     * empty, the empty view is shown without looking at the other lists. Otherwise the chosen
     * status list goes through showInfos, which still shows the empty view if that list is empty.
     */
    private void showContent() {
        tabAdapter.setTypes(tabs);
        // Tabs at the end of the horizontal list may be off screen, so scroll to them
        if (punchType == 3 || punchType == 4 || punchType == 5
                || punchType == 10) {
            // tabs.size() - 1 is position 6, the out-work tab at the far end of the row.
            recyclerView.scrollToPosition(tabs.size() - 1);
        }
        if (allInfos == null || allInfos.size() == 0) {
            emptyView.show(R.drawable.ic_empty_content, R.string.empty_no_data);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.hide();
            listView.setVisibility(View.VISIBLE);
            switch (punchType){
                case 0:
                    showInfos(allInfos);
                    break;
                case 1:
                    showInfos(normalInfos);
                    break;
                case 2:
                    showInfos(lateInfos);
                    break;
                case 3:
                    showInfos(leaveEarlyInfos);
                    break;
                case 4:
                    showInfos(absenteeismInfos);
                    break;
                case 5:
                    showInfos(missingInfos);
                    break;
                case 10:
                    showInfos(outWorkInfos);
                    break;
                // Other codes skip showInfos, so no records are handed to the adapter here.
                default:
                    break;
            }
        }
    }
    /**
     * Creates the tab and record adapters and their click handlers. Both handlers read punchType
     * when they run, so a tab tap changes which list later record taps are resolved against.
     */
    private void initAdapters() {
        tabAdapter = new PunchTypeAdapter(getActivity());
        recyclerView.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener(new PunchTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Maps position to rank. For example, tapping position 6 yields punchType 10 and
                // shows the out-work list.
                punchType = tabs.get(position).getRank();
                switch (punchType){
                    case 0:
                        showInfos(allInfos);
                        break;
                    case 1:
                        showInfos(normalInfos);
                        break;
                    case 2:
                        showInfos(lateInfos);
                        break;
                    case 3:
                        showInfos(leaveEarlyInfos);
                        break;
                    case 4:
                        showInfos(absenteeismInfos);
                        break;
                    case 5:
                        showInfos(missingInfos);
                        break;
                    case 10:
                        showInfos(outWorkInfos);
                        break;
                    default:
                        break;
                }
                // The filter is updated even when showInfos hid the list for an empty status. In
                // that case the adapter still holds the previously shown records.
                detailAdapter.setStatusFilter(punchType);
                selectTab(position);
            }
        });

        detailAdapter = new PunchRecordAdapter(getActivity());
        listView.setAdapter(detailAdapter);
        // The filter starts at the status from the arguments, matching the checked tab.
        detailAdapter.setStatusFilter(punchType);
        detailAdapter.setOnItemClickListener(new PunchRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is used by openUserDetail as an index into the list for the current
                // punchType.
                openUserDetail(position, punchType);
            }
        });

        // Visible by default. showContent and showInfos hide it again when there is nothing to
        // show.
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Null and empty lists both show the empty view and hide the list, so setRecords is only
     * called with a non-empty list.
     */
    private void showInfos(List<DayDptSignInfo> infos) {
        if(infos == null || infos.size() == 0){
            emptyView.show(R.drawable.ic_empty_content, R.string.empty_no_data);
            listView.setVisibility(View.GONE);
        }else {
            emptyView.hide();
            listView.setVisibility(View.VISIBLE);
            detailAdapter.setRecords(infos);
        }
    }

    /**
     * Sets the checked flag on the shared tab objects in place, then passes a new list holding
     * those same objects, so tabs also reflects the selection. Example: position 2 checks Late and
     * unchecks the other six.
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
     * Finds the tapped record in the list for type and opens its detail screen with the
     * organisation, day, user id, name and department. Returns without doing anything when there
     * is no activity or it is finishing.
     */
    private void openUserDetail(int position, int type) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // These defaults stay when type matches none of the cases.
        long userId = 0;
        String userName = "";
        String dptName = "";

        switch (type){
            case 0:
                userId = allInfos.get(position).getLekeUserId();
                userName = allInfos.get(position).getUserName();
                dptName = allInfos.get(position).getDptName();
                break;
            case 1:
                userId = normalInfos.get(position).getLekeUserId();
                userName = normalInfos.get(position).getUserName();
                dptName = normalInfos.get(position).getDptName();
                break;
            case 2:
                userId = lateInfos.get(position).getLekeUserId();
                userName = lateInfos.get(position).getUserName();
                dptName = lateInfos.get(position).getDptName();
                break;
            case 3:
                userId = leaveEarlyInfos.get(position).getLekeUserId();
                userName = leaveEarlyInfos.get(position).getUserName();
                dptName = leaveEarlyInfos.get(position).getDptName();
                break;
            case 4:
                userId = absenteeismInfos.get(position).getLekeUserId();
                userName = absenteeismInfos.get(position).getUserName();
                dptName = absenteeismInfos.get(position).getDptName();
                break;
            case 5:
                userId = missingInfos.get(position).getLekeUserId();
                userName = missingInfos.get(position).getUserName();
                dptName = missingInfos.get(position).getDptName();
                break;
            case 10:
                userId = outWorkInfos.get(position).getLekeUserId();
                userName = outWorkInfos.get(position).getUserName();
                dptName = outWorkInfos.get(position).getDptName();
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
