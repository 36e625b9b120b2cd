/*
 * Shows the members of one class for a given role in a RecyclerView, with optional multi-select,
 * after fetching them page by page from a remote service and sorting them by pinyin. The host
 * calls setParams first. Loading starts lazily once the fragment is both resumed and visible to
 * the user, and it is not repeated after a success until the view is destroyed. requestData runs
 * the paged fetch, friend marking, an optional creator-school check and the sort on an io thread,
 * then hands a success flag and the list to onDataLoaded or onRequestFailed on the main thread.
 * Selection changes from PersonListAdapter go through updateCheckLayout, which switches the
 * select-all/cancel bar, and are then forwarded to the host's SelectionListener. search and
 * refreshList filter or restore the adapter's items and switch between the list and the empty
 * view.
 */
package com.fenvilin.letalk.ui.fragment.lesson;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.http.rsp.lesson.ClassMemberListResponse;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.ui.adapter.PersonListAdapter;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.fenvilin.libs.view.LeTalkEmptyView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Response;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 班级人员列表
 */
public class ClassPersonListFragment extends Fragment implements View.OnClickListener, PersonListAdapter.SelectionListener {

    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private LinearLayout checkLayout;
    private TextView checkAllView;
    private TextView cancelCheckAllView;

    private LeTalkEmptyView emptyView;
    private PersonListAdapter adapter;

    /**
     * Mirrors the last setUserVisibleHint value so onResume knows whether it may start loading.
     */
    private boolean visibleToUser;
    /**
     * Set only in onDataLoaded, so a failed or skipped request leaves it false and the next resume
     * or visibility change tries again; cleared in onDestroyView.
     */
    private boolean dataLoaded;

    /**
     * Set by setParams. roleId is sent with the request and chooses the empty-state text; type 2
     * enables the check bar and, together with roleId 100, the creator-school check.
     */
    private long roleId;
    private int type;
    /**
     * Peer ids handed to the adapter as fixed ids; updateCheckLayout leaves them out of the set
     * that select-all covers.
     */
    private LinkedHashSet<Long> selectedIds = new LinkedHashSet<>();
    private SelectionListener selectionListener;
    private String groupId;
    private long classId;
    /**
     * Disposed in onDestroyView so a late result does not reach views that have been released.
     */
    private Disposable disposable;
    /**
     * Root for the cached user-detail files that checkCreatorSchool reads on the io thread.
     */
    private File cacheDir;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved here on the main thread so the background work only needs this File.
        cacheDir = getActivity().getApplication().getCacheDir();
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

    private void initViews(View rootView) {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        checkLayout = (LinearLayout) rootView.findViewById(R.id.ll_check);
        checkAllView = (TextView) rootView.findViewById(R.id.tv_check_all);
        cancelCheckAllView = (TextView) rootView.findViewById(R.id.tv_cancel_check_all);
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // type and selectedIds are read here, so setParams must run before the view is created for
        // the adapter to see them.
        adapter = new PersonListAdapter(getActivity(), type);
        adapter.setFixedPeerIds(selectedIds);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        checkAllView.setOnClickListener(this);
        cancelCheckAllView.setOnClickListener(this);

        // Any touch on the list hides the soft keyboard; returning false lets the RecyclerView
        // still scroll and handle clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(contentLayout);
                return false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // The hint can arrive before or after resume, so this path loads only when already
        // resumed, and onResume covers the other order.
        if (visibleToUser && isResumed()) {
            loadIfVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            loadIfVisible();
        }
    }

    private void loadIfVisible() {
        if (dataLoaded) {
            return;
        }

        // Without a network no request is made and dataLoaded stays false, so a later resume
        // retries.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            emptyView.showLoading();
            requestData();
        } else {
            showNoNetwork();
        }
    }

    private void requestData() {
        // Emits (false, null) on an HTTP error status and (true, sorted list) on success; any
        // exception thrown during fetching, parsing or sorting reaches the error consumer instead.
        disposable = Observable.create(new ObservableOnSubscribe<Pair<Boolean, List<ContactEntity>>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Boolean, List<ContactEntity>>> e) throws Exception {
                List<ContactEntity> contacts = new ArrayList<>();
                // Pages start at 0 and hold 30 members, and a short page ends the loop: 30 + 30 +
                // 12 members means pages 0, 1 and 2, giving 72 contacts. A total that is a
                // multiple of 30 costs one more request for an empty page.
                int page = 0;
                while (true) {
                    // The query map is rebuilt for each page with the login token, version and
                    // fixed routing fields; the paging values travel as JSON in the "data" form
                    // field.
                    Map<String, Object> map = new HashMap<>();
                    map.put("ticket", IMLoginManager.getInstance().getToken());
                    map.put("_s", "user");
                    map.put("_m", "find_userBaseInfoListByClassId");
                    map.put("type", "w");
                    map.put("device", "android");
                    map.put("vercode", IMLoginManager.getInstance().getVersion2());

                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("classId", classId);
                    dataMap.put("roleId", roleId);
                    dataMap.put("page", page);
                    dataMap.put("pageSize", 30);


                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("data", JsonParser.toJson(dataMap));
                    FormBody formBody = builder.build();
                    Response response = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class)
                            .postBody("https://api.classroom.example/api/w/invoke.htm", map, formBody).execute();
                    // Any non-success status drops the pages already fetched and reports failure.
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = (ResponseBody) response.body();
                        // The body is decoded with the platform default charset.
                        String jsonString = new String(responseBody.bytes(), Charset.defaultCharset());
                        ClassMemberListResponse result = JsonParser.parseResult(jsonString, ClassMemberListResponse.class);
                        List<ContactEntity> members = result.members;
                        contacts.addAll(members);
                        if (members.size() != 30) {
                            break;
                        } else {
                            page++;
                        }
                    } else {
                        e.onNext(new Pair<>(false, null));
                        return;
                    }
                }
                // Each member's pinyin is filled from its shown name before sorting. A member
                // found in the contact manager's user map gets friend type 0, and any other member
                // gets 1.
                for (ContactEntity member : contacts) {
                    PinyinHelper.setPinyin(UserNameUtils.getShownName(member), member.getPinyinElement());

                    //如果是好友
                    if (IMContactManager.getInstance().getUserMap().containsKey(member.getPeerId())) {
                        member.setFriendType(0);
                    } else {
                        member.setFriendType(1);
                    }
                }
                Debugger.d("ClassPersonListFragment", "requestData mRoleId:" + roleId + ";mType:" + type);
                // The creator-school check runs inside this background pass before sorting, only
                // when roleId is 100 and type is 2.
                if (roleId == 100L && type == 2) {
                    checkCreatorSchool(contacts, roleId);
                }
                Collections.sort(contacts, new Comparator<ContactEntity>() {
                    @Override
                    public int compare(ContactEntity lhs, ContactEntity rhs) {
                        return compareContacts(lhs, rhs);
                    }

                    public int compareContacts(ContactEntity lhs, ContactEntity rhs) {
                        String key1, key2;
                        int compare = 0;
                        // Pinyin starting with "#" sorts after all other pinyin. Between two
                        // members on the same side, the order is case-insensitive pinyin: "li",
                        // "#x" and "Chen" sort to "Chen", "li", "#x".
                        if (rhs.getPinyinElement().pinyin.startsWith("#") && !lhs.getPinyinElement().pinyin.startsWith("#")) {
                            compare = -1;
                        } else if (lhs.getPinyinElement().pinyin.startsWith("#") && !rhs.getPinyinElement().pinyin.startsWith("#")) {
                            compare = 1;
                        } else {
                            // A missing pinyin is filled from the remark and real name before the
                            // keys are compared.
                            if (lhs.getPinyinElement().pinyin == null) {
                                PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(lhs), lhs.getPinyinElement());
                            }
                            if (rhs.getPinyinElement().pinyin == null) {
                                PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(rhs), rhs.getPinyinElement());
                            }
                            key1 = lhs.getPinyinElement().pinyin;
                            key2 = rhs.getPinyinElement().pinyin;
                            compare = key1.compareToIgnoreCase(key2);
                        }
                        return compare;
                    }
                });
                e.onNext(new Pair<>(true, contacts));
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<Boolean, List<ContactEntity>>>() {
            @Override
            public void accept(Pair<Boolean, List<ContactEntity>> result) throws Exception {
                handleResult(result);
            }

            private void handleResult(Pair<Boolean, List<ContactEntity>> result) throws Exception {
                // A null result is ignored, leaving the empty view as it was.
                if (result != null) {
                    if (result.first) {
                        onDataLoaded(result.second);
                    } else {
                        onRequestFailed();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // Any error in the pipeline shows the no-network state and leaves dataLoaded false, so
            // loading is retried later.
            @Override
            public void accept(Throwable throwable) throws Exception {
                onRequestFailed();
            }
        });


    }

    /**
     * Decides whether the adapter lets rows be checked, passing true when the group creator and a
     * class member share a school according to UserNameUtils.hasCommonSchool. It returns without
     * touching the adapter when there is no groupId or no contact, when the session is not type 2,
     * or when the current user is the creator.
     */
    private void checkCreatorSchool(List<ContactEntity> contacts, long roleId) {
        Debugger.d("ClassPersonListFragment", "reqGroupCreatorSchool start");

        if (TextUtils.isEmpty(groupId) || contacts == null || contacts.size() == 0) {
            return;
        }

        SessionEntity sessionEntity = IMSessionManager.getInstance().findPeerEntity(groupId);

        // The type check is what makes the GroupEntity cast below valid.
        if (sessionEntity == null || sessionEntity.getType() != 2) {
            return;
        }

        GroupEntity groupInfo = (GroupEntity) sessionEntity;
        long creatorId = groupInfo.getCreatorId();
        if (creatorId == IMLoginManager.getInstance().getPeerId()) {
            return;
        }
        //group创建者的学校信息
        ContactEntity creatorContact = DatabaseManager.getInstance().getFriendByPeerId(creatorId);
        // Creator schools are tried in order: the school list on the stored friend, then its saved
        // JSON, then a cached user-detail file, then a synchronous user-detail request.
        List<RoleSchoolInfo> creatorSchoolInfo = null;
        if (creatorContact != null) {
            if (creatorContact.getSchools() != null) {
                creatorSchoolInfo = creatorContact.getSchools();
            } else if (!TextUtils.isEmpty(creatorContact.getSchoolJson())) {
                creatorSchoolInfo = JsonParser.parseListFromJson(creatorContact.getSchoolJson(), RoleSchoolInfo.class);
            }
        }

        if (creatorSchoolInfo == null || creatorSchoolInfo.size() == 0) {
            // The "user" folder is created on demand, and each creator has its own file named
            // user_ plus the creator id.
            File file = new File(cacheDir + File.separator + "user");
            if (!file.exists()) {
                file.mkdir();
            }
            File userFile = new File(file, "user_" + creatorId);
            try {
                UserDetail userDetail = null;
                if (userFile.exists() && userFile.isFile()) {
                    BufferedSource bufferedSource = Okio.buffer(Okio.source(userFile));
                    String json = bufferedSource.readUtf8();
                    bufferedSource.close();
                    userDetail = JsonParser.fromJson(json, UserDetail.class);
                }
                // If there is no cached file, or its JSON yields nothing, the details are
                // requested instead. Any exception is only logged, and the comparison still runs
                // with whatever school list was found, possibly null.
                if (userDetail == null) {
                    UserDetailResponse response = IMContactManager.getInstance().syncUserDetail(creatorId);
                    if (response != null) {
                        userDetail = response.userDetail;
                    }
                }
                if (userDetail != null) {
                    creatorSchoolInfo = userDetail.nowRoleSchoolList;
                }
            } catch (Exception e) {
                Debugger.d("ClassPersonListFragment", "reqGroupCreatorSchool e:" + e.getMessage());
            }
        }

        //群成员的学校信息
        ContactEntity memberContact = contacts.get(0);
        List<RoleSchoolInfo> memberSchoolInfo = null;
        if (memberContact != null) {
            memberSchoolInfo = memberContact.getSchools();
        }
        // Only the first contact in fetch order, before sorting, stands for the members in this
        // comparison.
        boolean isCheckable = UserNameUtils.hasCommonSchool(creatorSchoolInfo, memberSchoolInfo);
        // The adapter receives roleId together with the result.
        adapter.setCheckable(isCheckable, roleId);
        Debugger.d("ClassPersonListFragment", "reqGroupCreatorSchool end;isSameSchool:" + isCheckable);
    }

    private void onRequestFailed() {
        showNoNetwork();
    }


    private void onDataLoaded(List<ContactEntity> contacts) {
        // Set even for an empty result, so an empty class is not fetched again on every resume.
        dataLoaded = true;
        if (contacts == null || contacts.isEmpty()) {
            showEmptyView();
        } else {
            adapter.setItems(contacts);
            updateCheckLayout();

            emptyView.hide();
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bar only for type 2 with displayed items. When every displayed id is fixed, the
     * bar is hidden. Otherwise it offers cancel when every non-fixed displayed contact is
     * selected, and select-all when any is not: with A fixed and B and C selected, cancel shows.
     */
    private void updateCheckLayout() {
        if (type == 2) {
            List<ContactEntity> items = adapter.getDisplayList();
            if (items != null && !items.isEmpty()) {
                LinkedHashSet<Long> fixedPeers = adapter.getFixedPeerIds();
                LinkedHashSet<ContactEntity> selectedItems = adapter.getSelectedItems();
                LinkedHashSet<Long> allIds = new LinkedHashSet<>();
                LinkedHashSet<ContactEntity> unselectedContactEntities = new LinkedHashSet<>();
                for (ContactEntity contactEntity : items) {
                    allIds.add(contactEntity.getPeerId());
                    if (!fixedPeers.contains(contactEntity.getPeerId())) {
                        unselectedContactEntities.add(contactEntity);
                    }
                }
                if (fixedPeers.containsAll(allIds)) {
                    checkLayout.setVisibility(View.GONE);
                } else {
                    if (selectedItems.containsAll(unselectedContactEntities)) {
                        checkAllView.setVisibility(View.GONE);
                        cancelCheckAllView.setVisibility(View.VISIBLE);
                    } else {
                        checkAllView.setVisibility(View.VISIBLE);
                        cancelCheckAllView.setVisibility(View.GONE);
                    }
                    checkLayout.setVisibility(View.VISIBLE);
                    allIds.clear();
                    unselectedContactEntities.clear();
                }
            } else {
                checkLayout.setVisibility(View.GONE);
            }
        } else {
            checkLayout.setVisibility(View.GONE);
        }
    }


    private void showEmptyView() {
        // 101, 100 and 102 each pick their own tip string; any other roleId keeps whatever content
        // the empty view already holds.
        if (roleId == 101L) {
            emptyView.setContent(R.drawable.ic_empty_content, R.string.class_grade_teacher_list_emtpy_tip);
        } else if (roleId == 100L) {
            emptyView.setContent(R.drawable.ic_empty_content, R.string.class_grade_student_list_emtpy_tip);
        } else if (roleId == 102L) {
            emptyView.setContent(R.drawable.ic_empty_content, R.string.class_grade_patriarch_list_emtpy_tip);
        }
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setContent(R.drawable.ic_no_network, R.string.network_unavailable);
    }

    private void showNoSearchResult() {
        emptyView.setContent(R.drawable.ic_empty_content, R.string.no_search_result);
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Must be called before the view is created, because initViews reads type and selectedIds;
     * roleId, classId and groupId are read when loading.
     */
    public void setParams(long roleId, long classId, int type, LinkedHashSet<Long> selectedIds, String groupId) {
        this.roleId = roleId;
        this.classId = classId;
        this.type = type;
        this.selectedIds = selectedIds;
        this.groupId = groupId;
    }

    @Override
    public void onItemClick(ContactEntity contact) {
        // Forwards only when both the contact and the host listener exist.
        if (null != contact && null != selectionListener) {
            selectionListener.onItemChecked(contact);
        }
    }

    @Override
    public void onSelectionChanged() {
        // Keeps the select-all/cancel bar in step with each selection change before notifying the
        // host.
        updateCheckLayout();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes a recreated view fetch again.
        dataLoaded = false;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public interface SelectionListener {
        public void onItemChecked(ContactEntity contact);

        public void onSelectionChanged();
    }

    public LinkedHashSet<ContactEntity> getCheckedUsers() {
        // Returns null until the view, and with it the adapter, has been created.
        return adapter == null ? null : adapter.getSelectedItems();
    }

    public void search(String searchText) {
        if (adapter != null) {
            // After filtering, the bar is recomputed for the visible rows, and zero matches shows
            // the no-search-result state.
            adapter.filter(searchText);
            updateCheckLayout();
            if (adapter.getItemCount() == 0) {
                showNoSearchResult();
            } else {
                emptyView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    public void refreshList() {
        if (adapter != null) {
            // Restores the unfiltered items; an empty class then shows its role-specific empty
            // state.
            adapter.restoreAllItems();
            updateCheckLayout();
            if (adapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                emptyView.hide();
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_all:
                // After selecting or clearing every row, the bar is updated so it flips to the
                // opposite button.
                adapter.selectAll();
                updateCheckLayout();
                break;
            case R.id.tv_cancel_check_all:
                adapter.deselectAll();
                updateCheckLayout();
                break;
            default:
                break;
        }

    }

    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only while the input method is active, using the window token
            // of the given view.
            if (inputManager != null && inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }
}
