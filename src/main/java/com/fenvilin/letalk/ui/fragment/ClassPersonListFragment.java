/*
 * Shows the people of one class for one role, loaded page by page from the server, sorted, and
 * marked as contacts or not, with optional select-all controls. setParams must run before the view
 * is created, because initViews builds the adapter from mode and hands it selectedIds as the
 * disabled set. Loading starts only when the fragment is both visible to the user and resumed. It
 * runs once per view, since dataLoaded is set after a load and reset in onDestroyView. Clicks and
 * check changes from PersonListAdapter go on to the SelectionListener, while search and refresh
 * filter the adapter and switch between the list and the empty view.
 */
package com.fenvilin.letalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.PersonListResponse;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.adapter.PersonListAdapter;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.cache.CacheUtils;

import e.a.e.d_2;
import e.a.e_2;
import e.a.f_2;

import g.ac;
import g.p;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ClassPersonListFragment extends Fragment implements View.OnClickListener, PersonListAdapter.PersonListAdapterListener {

    /*data*/
    private long roleId;
    private long classId;
    /**
     * Only the value 2 shows the check-all bar; the value is also handed to PersonListAdapter when
     * the view is built.
     */
    private int mode;
    private boolean userVisible;
    /**
     * Set only after a load reaches showPersons, so a failed or offline attempt is tried again on
     * the next resume or visibility change.
     */
    private boolean dataLoaded;
    /**
     * Ids given through setParams; the adapter receives this same set as its disabled ids, and
     * updateCheckAllState leaves those people out of the select-all check.
     */
    private LinkedHashSet<Long> selectedIds = new LinkedHashSet<>();

    private PersonListAdapter personAdapter;
    private SelectionListener selectionListener;

    /*view*/
    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private LinearLayout checkLayout;
    private TextView checkAllView;
    private TextView cancelCheckAllView;
    private EmptyView emptyView;
    private FrameLayout progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_person_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View root) {
        contentLayout = (LinearLayout) root.findViewById(R.id.ll_content);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycleview);
        checkLayout = (LinearLayout) root.findViewById(R.id.ll_check);
        checkAllView = (TextView) root.findViewById(R.id.tv_check_all);
        cancelCheckAllView = (TextView) root.findViewById(R.id.tv_cancel_check_all);
        emptyView = (EmptyView) root.findViewById(R.id.emptyview);
        progressBar = (FrameLayout) root.findViewById(R.id.progress_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // mode is read here, so a mode set through setParams after the view exists does not reach
        // the adapter.
        personAdapter = new PersonListAdapter(getActivity(), mode);
        personAdapter.setDisabledIds(selectedIds);
        personAdapter.setListener(this);
        recyclerView.setAdapter(personAdapter);

        checkAllView.setOnClickListener(this);
        cancelCheckAllView.setOnClickListener(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // The hint can arrive before the view exists; requiring isResumed keeps loadIfVisible,
        // which touches progressBar, from running then, and onResume starts the load instead.
        if (userVisible && isResumed()) {
            loadIfVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            loadIfVisible();
        }
    }

    private void loadIfVisible() {
        if (!dataLoaded) {
            // Without a network no request is made and the network error is shown; dataLoaded
            // stays false, so a later resume tries again.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                progressBar.setVisibility(View.VISIBLE);
                requestPersonList();
            } else {
                showNetworkError();
            }
        }
    }

    private void requestPersonList() {
        // The f_2 passed here runs the paged requests and emits one Pair: true with the sorted
        // list on success, or false with null on any failed page or exception. The d_2 below
        // receives that Pair and picks showPersons or onLoadFailed.
        e.a.d_2.a(new f_2<Pair<Boolean, List<ContactEntity>>>() {
            @Override
            public void a(final e_2<Pair<Boolean, List<ContactEntity>>> e) throws Exception {
                List<ContactEntity> resultList = new ArrayList<>();

                int page = 0;

                /*分页拉取，每页30条，不足30条即为最后一页*/
                try {
                // Pages start at 0 and hold up to 30 people. With 65 people, pages 0 and 1 return
                // 30 each and page 2 returns 5, which ends the loop with 65 entries. With exactly
                // 60, a third request that returns 0 ends it.
                while (true) {

                    Map<String, Object> queryParams = new HashMap<>();
                    queryParams.put("ticket", LoginManager.getInstance().getTicket());
                    queryParams.put("_s", "user");
                    queryParams.put("_m", "find_userBaseInfoListByClassId");
                    queryParams.put("type", "w");
                    queryParams.put("device", "android");
                    queryParams.put("vercode", LoginManager.getInstance().getVersionCode());
                    Map<String, Object> bodyParams = new HashMap<>();
                    // classId and roleId come from setParams; they travel JSON-encoded in the data
                    // form field, while the query map carries login and client details.
                    bodyParams.put("classId", classId);
                    bodyParams.put("roleId", roleId);
                    bodyParams.put("page", page);
                    bodyParams.put("pageSize", 30);
                    p.a_2 builder = new p.a_2();

                    builder.a("data", JsonUtils.toJson(bodyParams));
                    p formBody = builder.a();

                    i.l response = ApiClient.getInstance().retrofit
                            .a(ApiService.class)
                            .post("https://api.campus.example/api/w/invoke.htm", queryParams, formBody).a();
                    // One failed page discards everything fetched so far and reports failure, so a
                    // partial list is never shown.
                    if (response.a()) {
                        ac responseBody = (ac) response.b();
                        String content = new String(responseBody.e(), Charset.defaultCharset());
                        PersonListResponse personListResponse = JsonUtils.parse(content, PersonListResponse.class);
                        List<ContactEntity> data = personListResponse.list;
                        resultList.addAll(data);

                        if (data.size() != 30) {
                            break;
                        } else {
                            page++;
                        }
                    } else {
                        e.a(new Pair<>(false, null));
                        return;
                    }
                }
                } catch (Exception ex) {
                    // Any exception thrown while requesting or parsing, including a response whose
                    // list is null, ends in the same failure Pair.
                    e.a(new Pair<>(false, null));
                    return;
                }

                for (ContactEntity contact : resultList) {
                    // The sort key is filled from the display name before sorting; contactType is
                    // 0 for people already in the contact map and 1 for everyone else.
                    CacheUtils.fillSortKey(DisplayNameUtils.getDisplayName(contact), contact.getSortElement());
                    if (ContactManager.getInstance().getContactMap().containsKey(contact.getId())) {
                        contact.setContactType(0);
                    } else {
                        contact.setContactType(1);
                    }
                }

                Collections.sort(resultList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareNames((ContactEntity) lhs, (ContactEntity) rhs);
                    }

                    /*以#开头的排在最后*/
                    public int compareNames(ContactEntity c1, ContactEntity c2) {

                        // Example: with c1 keyed "li" and c2 keyed "#x" this returns -1, so "li"
                        // sorts first. Two keys that both start with "#", or that both do not,
                        // fall through to the case-insensitive comparison.
                        if (c2.getSortElement().sortKey.startsWith("#")) {
                            if (!c1.getSortElement().sortKey.startsWith("#")) return -1;
                        } else if (c1.getSortElement().sortKey.startsWith("#")) return 1;
                        // A key that is still null is filled from the alternate name just before
                        // the final comparison.
                        if (c1.getSortElement().sortKey == null) {
                            CacheUtils.fillSortKey(DisplayNameUtils.getAlternateName(c1), c1.getSortElement());
                        }
                        if (c2.getSortElement().sortKey == null) {
                            CacheUtils.fillSortKey(DisplayNameUtils.getAlternateName(c2), c2.getSortElement());
                        }
                        return c1.getSortElement().sortKey.compareToIgnoreCase(c2.getSortElement().sortKey);
                    }

                });

                e.a(new Pair<>(true, resultList));
            }
        }).b(e.a.j.a_2.b())
                .a(e.a.a.b.a_2.a())
                .a(new d_2<Pair<Boolean, List<ContactEntity>>>() {
                    @Override
                    public void a(Pair<Boolean, List<ContactEntity>> pair) throws Exception {
                        // A null Pair is ignored. false leads to the network error view, and true
                        // hands the list over even when it is empty.
                        if (pair != null) {
                            if (pair.first) {
                                showPersons(pair.second);
                            } else {
                                onLoadFailed();
                            }
                        }
                    }
                });
    }

    private void onLoadFailed() {
        showNetworkError();
    }

    private void showPersons(List<ContactEntity> result) {
        // Set even for an empty result, so an empty class is not fetched again until the view is
        // recreated.
        dataLoaded = true;
        progressBar.setVisibility(View.GONE);
        if (result == null || result.isEmpty()) {
            showGradeEmptyState();
        } else {
            personAdapter.setData(result);
            updateCheckAllState();
            emptyView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the bar in step with the adapter. It is hidden outside mode 2, when there are no rows,
     * or when every listed id is disabled. Otherwise it shows cancel-all when every enabled person
     * is already selected, and check-all when not.
     */
    private void updateCheckAllState() {
        if (mode != 2) {
            checkLayout.setVisibility(View.GONE);
            return;
        }
        List<ContactEntity> data = personAdapter.getData();
        if (data == null || data.isEmpty()) {
            checkLayout.setVisibility(View.GONE);
        } else {
            LinkedHashSet<Long> disabledPersonIds = personAdapter.getDisabledIds();
            LinkedHashSet<ContactEntity> selectedPersons = personAdapter.getSelectedPersons();

            LinkedHashSet<Long> allPersonIds = new LinkedHashSet<>();
            LinkedHashSet<ContactEntity> enablePersons = new LinkedHashSet<>();
            for (ContactEntity contact : data) {
                allPersonIds.add(contact.getId());
                if (!disabledPersonIds.contains(contact.getId())) {
                    enablePersons.add(contact);
                }
            }

            if (disabledPersonIds.containsAll(allPersonIds)) {
                checkLayout.setVisibility(View.GONE);
            } else {
                // Example: listed ids 1, 2 and 3, with 1 disabled and 2 and 3 selected, show
                // cancel-all; deselecting 3 brings back check-all.
                if (selectedPersons.containsAll(enablePersons)) {
                    checkAllView.setVisibility(View.GONE);
                    cancelCheckAllView.setVisibility(View.VISIBLE);
                } else {
                    checkAllView.setVisibility(View.VISIBLE);
                    cancelCheckAllView.setVisibility(View.GONE);
                }
                checkLayout.setVisibility(View.VISIBLE);
            }
            allPersonIds.clear();
            enablePersons.clear();
        }
    }


    private void showGradeEmptyState() {
        // Only role ids 100, 101 and 102 set their own title and image; any other role keeps
        // whatever title and image the empty view already had.
        if (roleId == 101L) {
            emptyView.setEmptyTitle(R.string.class_grade_teacher_list_emtpy_tip);
            emptyView.setEmptyImage(R.drawable.ic_role_empty);
        } else if (roleId == 100L) {
            emptyView.setEmptyTitle(R.string.class_grade_student_list_emtpy_tip);
            emptyView.setEmptyImage(R.drawable.ic_role_empty);
        } else if (roleId == 102L) {
            emptyView.setEmptyTitle(R.string.class_grade_patriarch_list_emtpy_tip);
            emptyView.setEmptyImage(R.drawable.ic_role_empty);
        }
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        emptyView.setEmptyImage(R.drawable.network_no);
        emptyView.setEmptyTitle(R.string.network_err_oh_dear);
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Must be called before the view is created, because mode and selectedIds are read in
     * initViews and the same set object goes to the adapter.
     */
    public void setParams(long roleId, long classId, int mode, LinkedHashSet<Long> selectedIds) {
        this.roleId = roleId;
        this.classId = classId;
        this.mode = mode;
        this.selectedIds = selectedIds;
    }

    @Override
    public void onPersonClick(ContactEntity person) {
        if (person != null) {
            if (selectionListener != null) {
                selectionListener.onPersonPicked(person);
            }
        }
    }

    @Override
    public void onCheckChanged() {
        updateCheckAllState();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    public LinkedHashSet<ContactEntity> getSelectedPersons() {
        // Returns null until the view, and with it the adapter, has been created.
        return personAdapter == null ? null : personAdapter.getSelectedPersons();
    }


    /**
     * Does nothing before the view exists. A search with no matches shows the no-result text with
     * the image hidden.
     */
    public void search(String searchWord) {
        if (personAdapter != null) {
            personAdapter.filter(searchWord);
            updateCheckAllState();
            if (personAdapter.getItemCount() == 0) {
                showSearchEmpty();
            } else {
                emptyView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refresh() {
        if (personAdapter != null) {
            // Clearing the filter brings back the full loaded list; if that list is empty, the
            // role-specific empty state is shown again.
            personAdapter.clearFilter();
            updateCheckAllState();
            if (personAdapter.getItemCount() == 0)
                showGradeEmptyState();
            else {
                emptyView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Check-all and cancel-all change the selection in the adapter and then redraw the bar at
        // once.
        switch (view.getId()) {
            case R.id.tv_check_all:
                personAdapter.selectAll();
                updateCheckAllState();
                break;
            case R.id.tv_cancel_check_all:
                personAdapter.unselectAll();
                updateCheckAllState();
                break;
        }
    }

    private void showSearchEmpty() {
        emptyView.setImageVisibility(View.GONE);
        emptyView.setEmptyTitle(R.string.no_search_result);
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public interface SelectionListener {
        void onPersonPicked(ContactEntity person);
        void onSelectionChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a view created again later loads the list afresh.
        dataLoaded = false;
    }
}
