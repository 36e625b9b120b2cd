/*
 * Lets the user pick a new owner for the group held by the host GroupInfoAboutActivity. When the
 * view is created, an AsyncLoadTask takes the group's member list and asks the server for member
 * base info in batches of 20. It merges each answer into the in-memory, cached and database
 * contact stores and gives the adapter a list ordered owner, managers, then everyone else. Tapping
 * a member opens a confirmation dialog; confirming starts a thread that loads that member's
 * UserDetail and posts it to FragmentHandler, which asks GroupManager to transfer ownership. The
 * outcome returns as sticky GroupEvents on EventBus, handled in onEventMainThread.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.task.AsyncLoadFunction;
import com.fenvilin.letalk.task.ErrorCallback;
import com.fenvilin.letalk.task.LoaderTask;
import com.fenvilin.letalk.task.ProgressCallback;
import com.fenvilin.letalk.task.OnLoadSuccessListener;
import com.fenvilin.letalk.task.AsyncLoadTask;
import com.fenvilin.letalk.datebase.entity.RoleSchoolInfo;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.ApiResponse;
import com.fenvilin.letalk.http.response.FriendListResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.GroupInfoAboutActivity;
import com.fenvilin.letalk.ui.adapter.ChangeListAdapter;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.letalk.utils.EventTracker;
import com.fenvilin.letalk.utils.cache.CacheUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import de.greenrobot.event.EventBus;

import g.ac;
import g.p;

import h.m;

import i.b_2;
import i.l;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrouperChangeListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Member-info loader, kept in a field so a run still in progress can be cancelled when
     * initContent runs again or the fragment is destroyed.
     */
    private AsyncLoadTask loadTask;

    private View rootView;
    private FrameLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private ListView listView;
    private FrameLayout progressLayout;
    private SearchEditText searchEdit;
    private TextView cancelButton;

    private SwipeRefreshLoadLayout refreshLayout;
    private View footerView;

    /**
     * Host captured in onAttach; initContent, classifyFriend and the event handler read the group
     * entity and IM service through it, so the fragment must be attached to a
     * GroupInfoAboutActivity.
     */
    private GroupInfoAboutActivity activity;
    private ChangeListAdapter adapter;
    /**
     * Created on the first item click and reused for later clicks, with its text and listeners set
     * again each time.
     */
    private DialogBuilder transferDialog;

    /**
     * Id of the group being edited, taken from the host in onAttach; the handler passes it to the
     * transfer call and onEventMainThread uses it to match GROUP_OWNER_CHANGE_OK events.
     */
    private long groupId;
    /**
     * Created in onCreate on the main thread, so messages sent from the worker thread in
     * sendFriendDetail are handled on the main thread.
     */
    private FragmentHandler handler;

    /**
     * Receives the result of sendFriendDetail and starts the ownership transfer. It holds the
     * fragment only through a WeakReference, so a message handled after the fragment has been
     * collected does nothing.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<GrouperChangeListFragment> fragmentRef;

        public FragmentHandler(GrouperChangeListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GrouperChangeListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Only what == 0 is sent, and only by sendFriendDetail.
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        ContactEntity friend = (ContactEntity) bundle.getSerializable("DATA_FRIEND");
                        UserDetail userDetail = bundle.getParcelable("DATA_USER");
                        // -1 marks no usable role; it stays -1 when the detail is missing or has
                        // no RoleSchoolInfo entries. Only the first entry's roleId is used,
                        // narrowed from long to int.
                        int roleId = -1;
                        if (userDetail != null) {
                            List<RoleSchoolInfo> roleSchoolInfo = userDetail.roleSchoolInfos;
                            if (roleSchoolInfo != null && !roleSchoolInfo.isEmpty()) {
                                roleId = Long.valueOf(roleSchoolInfo.get(0).roleId).intValue();
                            }
                        }
                        // A missing friend means the worker ended with an empty bundle. Posting
                        // the fail event sticky lets onEventMainThread show the error and hide the
                        // progress overlay.
                        if (friend == null || roleId == -1) {
                            EventBus.getDefault().postSticky(new GroupEvent(GroupEvent.EventType.GROUP_OWNER_CHANGE_FAIL));
                        } else {
                            GroupManager.getInstance().transferOwner(friend, fragment.groupId, roleId);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With any other host, activity stays null and groupId stays 0.
        if (context instanceof GroupInfoAboutActivity) {
            activity = (GroupInfoAboutActivity) context;
            groupId = activity.getGroupEntity().getGroupId();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered sticky, so a GroupEvent posted before registration is still delivered; the
        // guard avoids registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(GrouperChangeListFragment.this)) {
            EventBus.getDefault().registerSticky(GrouperChangeListFragment.this);
        }
        handler = new FragmentHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_standard_list2, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initContent();
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(android.R.id.list);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        refreshLayout = (SwipeRefreshLoadLayout) rootView.findViewById(R.id.srl_view);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_list_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv_list_empty_title);
        // The footer is added after the adapter's rows but hidden, so onItemClick has to skip its
        // position.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        //set search
        rootView.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        searchEdit = (SearchEditText) rootView.findViewById(R.id.filter_edit);
        searchEdit.clearFocus();
        searchEdit.setEnabled(true);
        searchEdit.setVisibility(View.VISIBLE);
    }

    private void initContent() {
        adapter = new ChangeListAdapter(getActivity(), activity.getGroupEntity());
        listView.setAdapter(adapter);
        setTitleText(getResources().getString(R.string.group_of_select_new_owner));
        // Pull to refresh only stops the spinner; nothing is reloaded.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        progressLayout.setVisibility(View.GONE);
        listView.setOnItemClickListener(GrouperChangeListFragment.this);
        refreshLayout.setVisibility(View.VISIBLE);
        // Load-more is turned off; doLoad fetches the whole member list in one run.
        refreshLayout.setLoadMore(false);

        //search
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes can arrive after the fragment is detached or while the activity is
                // finishing or destroyed, and then nothing is touched. isDestroyed is checked only
                // on API 17 and later, where it exists.
                if (!isAdded() || s == null || getActivity().isFinishing()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                // Whitespace-only input counts as empty: "  " trims to "", so the filter is
                // cleared and the cancel button hidden.
                String filterString = s.toString().trim();
                if (TextUtils.isEmpty(filterString)) {
                    adapter.clearFilter();
                    cancelButton.setVisibility(View.GONE);
                } else {
                    adapter.filter(filterString);
                    cancelButton.setVisibility(View.VISIBLE);
                }
                // Runs after every filter change so the empty placeholder replaces the list when
                // nothing matches.
                updateEmptyView();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through onTextChanged above, which clears the filter and
                // hides this button.
                searchEdit.setText("");
            }
        });

        // Cancel a previous load that is still running before starting a new one, so two tasks do
        // not both fill the adapter.
        if (loadTask != null && loadTask.getStatus() == (AsyncTask.Status.RUNNING)) {
            loadTask.cancel(true);
        }
        loadTask = new AsyncLoadTask(getContext());
        loadTask.setLoadFunction(new AsyncLoadFunction<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>>() {
            @Override
            public List<Pair<GroupMember, ContactEntity>> doLoad(LoaderTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>> task, List<GroupMember> param) throws Exception {
                // No members yields null, which onLoadSuccess hands to the adapter unchanged.
                if (param == null || param.isEmpty()) {
                    return null;
                }
                List<Pair<GroupMember, ContactEntity>> normalList = new ArrayList<>();
                List<Pair<GroupMember, ContactEntity>> ownList = new ArrayList<>();
                List<Pair<GroupMember, ContactEntity>> managerList = new ArrayList<>();
                // list and map hold the current batch of user ids and their GroupMember;
                // fetchFriendInfo empties both after each request.
                List<Long> list = new ArrayList<>();
                Map<Long, GroupMember> map = new HashMap<>();
                // A cancelled task returns an empty list at each checkpoint instead of partial
                // data.
                if (task.isCancelled()) {
                    return new ArrayList<>();
                }
                for (GroupMember gm : param) {
                    list.add(gm.getUserId());
                    map.put(gm.getUserId(), gm);
                    if (task.isCancelled()) {
                        return new ArrayList<>();
                    }
                    // fetch member details in batches of 20
                    if (list.size() >= 20) {
                        // For 45 members, requests go out at the 20th and 40th member, each
                        // clearing the batch, and the last 5 go out after the loop.
                        fetchFriendInfo(task, list, map, normalList, ownList, managerList);
                    }
                }
                if (list.size() > 0) {
                    fetchFriendInfo(task, list, map, normalList, ownList, managerList);
                }
                if (task.isCancelled()) {
                    return new ArrayList<>();
                }
                // Final order is owner entries first, managers inserted right after them, then the
                // normal members already in normalList. With 1 owner, 2 managers and 10 others,
                // the managers land at indexes 1 and 2.
                if (ownList.size() > 0) {
                    normalList.addAll(0, ownList);
                }
                if (managerList.size() > 0) {
                    normalList.addAll(ownList.size(), managerList);
                }
                return normalList;
            }
        });
        loadTask.setOnLoadSuccessListener(new OnLoadSuccessListener<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>>() {
            @Override
            public void onLoadSuccess(int loadType, List<Pair<GroupMember, ContactEntity>> data, List<GroupMember> param) {
                // Same lifecycle guard as the search watcher: results that arrive after the
                // fragment has left its activity are dropped.
                if (!isAdded() || getActivity() == null || getActivity().isFinishing()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                // Replaces the adapter contents with the ordered list from doLoad, which may be
                // null or empty.
                adapter.setData(data, false);
            }
        });
        loadTask.setErrorCallback(new ErrorCallback<List<GroupMember>>() {
            @Override
            public void onError(int what, Exception e, List<GroupMember> groupMembers) {
                if (!isAdded() || getActivity() == null || getActivity().isFinishing()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                // On failure only the progress overlay is hidden; the list keeps whatever it
                // showed.
                progressLayout.setVisibility(View.GONE);
            }
        });
        loadTask.setProgressCallback(new ProgressCallback<List<Pair<GroupMember, ContactEntity>>>() {
            @Override
            public void onProgress(int what, List<Pair<GroupMember, ContactEntity>>... values) {
                if (!isAdded() || getActivity() == null || getActivity().isFinishing()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                // Progress updates, posted by fetchFriendInfo after each batch, only hide the
                // keyboard; the adapter is filled once, in onLoadSuccess.
                hideSoftInput(searchEdit);
            }
        });
        loadTask.setLoadType(1);
        // The host group's member list is the single parameter that doLoad receives.
        loadTask.execute(activity.getGroupEntity().getMemberList());
        hideSoftInput(searchEdit);
    }

    /**
     * Called by EventBus on the main thread for each GroupEvent, including sticky ones posted
     * before registration. Handled sticky events are removed so they are not delivered again on a
     * later registration.
     */
    public void onEventMainThread(GroupEvent event) {
        GroupEvent.EventType type = event.getEventType();
        switch (type) {
            case GROUP_OWNER_CHANGE_OK:
                // Only an event for this fragment's group completes the transfer; events for other
                // groups are ignored and stay sticky.
                if (event.getGroup() != null && event.getGroup().getGroupId() == groupId) {
                    // Reloads the member-contact pairs from the group member manager, since the
                    // owner has changed.
                    List<Pair<GroupMember, ContactEntity>> data = activity.getImService().getGroupMemberManager().getMemberContacts(activity.getGroupEntity().getGroupId());
                    adapter.setData(data, false);
                    hideProgress();
                    EventBus.getDefault().removeStickyEvent(event);
                    ToastUtils.makeText(getActivity(), getString(R.string.group_manager_transfer_success), Toast.LENGTH_SHORT).show();
                    EventTracker.onEvent(getActivity(), "Leke_GroupDetail_transfer_success");
                    // The transfer is done, so the whole host activity closes.
                    getActivity().finish();
                }
                break;

            case GROUP_OWNER_CHANGE_FAIL:
                // The server's message is shown when present; a null or empty message falls back
                // to the generic failure text.
                String errMsg = TextUtils.isEmpty(event.getErrorMessage()) ? getString(R.string.group_manager_transfer_fail) : event.getErrorMessage();
                ToastUtils.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().removeStickyEvent(event);
                hideProgress();
                break;
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                ToastUtils.makeText(getActivity(), getString(R.string.group_manager_transfer_fail), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().removeStickyEvent(event);
                hideProgress();
                break;
            // A member change refreshes the list without a toast and does not remove the sticky
            // event here.
            case GROUP_MEMBER_CHANGE_SUCCESS:
                List<Pair<GroupMember, ContactEntity>> data = activity.getImService().getGroupMemberManager().getMemberContacts(activity.getGroupEntity().getGroupId());
                adapter.setData(data, false);
                hideProgress();
                break;
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the adapter's current count, so it follows the active search filter: zero rows shows
     * the empty placeholder and hides the list container.
     */
    private void updateEmptyView() {
        if (adapter.getCount() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.ic_role_empty);
            emptyTitle.setText(getString(R.string.empty_no_group_members));
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the loader so its work ends with the fragment; its callbacks also check isAdded
        // before touching views.
        if (loadTask != null && loadTask.getStatus() == (AsyncTask.Status.RUNNING)) {
            loadTask.cancel(true);
        }
        if (EventBus.getDefault().isRegistered(GrouperChangeListFragment.this)) {
            EventBus.getDefault().unregister(GrouperChangeListFragment.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // Positions at or past getCount belong to the footer view and are ignored.
        if (position < adapter.getCount()) {
            Object item = adapter.getItem(position);
            // Rows are Pair<GroupMember, ContactEntity>; any other item is ignored.
            if (item instanceof Pair) {
                final GroupMember gm = (GroupMember) ((Pair) item).first;
                final ContactEntity contact = (ContactEntity) ((Pair) item).second;
                if (transferDialog == null) {
                    transferDialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
                }
                // The name in the confirmation text is built from both the member record and the
                // contact.
                String displayName = DisplayNameUtils.getMemberName(gm, contact);
                transferDialog.setTitleText((CharSequence) null)
                        .setTitleColor(R.color.color_ff333333)
                        .setDividerColor("#00000000")
                        .setMessage(getString(R.string.group_manager_transfer_message, displayName))
                        .setMessageColor(R.color.color_ff5a5a5a)
                        .setDialogColor("#FFFFFF")
                        .setCancelableOnTouchOutside(true)
                        .setDuration(300).setEffect(AnimationType.Slidetop)
                        .setNegativeText((CharSequence) getString(R.string.tt_cancel))
                        .setPositiveText((CharSequence) getString(R.string.tt_ok))
                        .setNegativeClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                transferDialog.dismiss();
                            }
                        }).setPositiveClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress overlay stays up until onEventMainThread gets a success,
                        // failure or timeout event.
                        showProgress();
                        // The detail lookup may read a file or call the server, so it runs on a
                        // new thread instead of the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendFriendDetail(contact);
                            }
                        }).start();
                        transferDialog.dismiss();
                    }
                });
                transferDialog.show();
            }
        }
    }

    //获取用户信息
    private void sendFriendDetail(ContactEntity friend) {
        // Runs on a worker thread. It first tries the user's detail JSON at the contact's detail
        // file path, and only when that file is absent or its read throws an IOException does it
        // fetch the detail through ContactManager. The result goes to the handler as a what == 0
        // message.
        ApiResponse detail = null;
        File cacheFile = null;
        if (friend != null && !TextUtils.isEmpty(friend.getDetailFilePath())) {
            cacheFile = new File(friend.getDetailFilePath());
        }
        UserDetail userDetail = null;
        if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
            try {
                // Reads the whole cache file as text; an IOException leaves userDetail null, so
                // the network path below is taken.
                h.e_2 source = m.a(m.a(cacheFile));
                String userJson = source.q();
                source.close();
                userDetail = JsonUtils.fromJson(userJson, UserDetail.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();
        // When the detail was read from the file, the bundle carries both the detail and the
        // friend.
        if (userDetail != null) {
            bundle.putParcelable("DATA_USER", userDetail);
            bundle.putSerializable("DATA_FRIEND", friend);
            Message message = handler.obtainMessage();
            message.what = 0;
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            try {
                // A failing fetch is swallowed here; the bundle then stays empty and the handler
                // treats the missing friend as a failed transfer.
                detail = ContactManager.getInstance().fetchUserDetail(friend.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a response with data fills the bundle; the message is sent even when the bundle
            // is empty, so the handler can report the failure.
            if (detail != null && detail.data != null) {
                bundle.putParcelable("DATA_USER", detail.data);
                bundle.putSerializable("DATA_FRIEND", friend);
            }
            Message message = handler.obtainMessage();
            message.what = 0;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private void fetchFriendInfo(LoaderTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>> task,
                                 List<Long> list,
                                 Map<Long, GroupMember> map,
                                 List<Pair<GroupMember, ContactEntity>> normalList,
                                 List<Pair<GroupMember, ContactEntity>> ownList,
                                 List<Pair<GroupMember, ContactEntity>> managerList) {
        // Builds the request for one batch: query arguments carry the login ticket, the service
        // and method names, client type, device and version code, and the form field data carries
        // JSON holding the batch's ids under userIds.
        ApiService apiService = ApiClient.getInstance().retrofit.a(ApiService.class);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("ticket", LoginManager.getInstance().getTicket());
        arguments.put("_s", "user");
        arguments.put("_m", "find_userBaseInfoList");
        arguments.put("type", "w");
        arguments.put("device", "android");
        arguments.put("vercode", LoginManager.getInstance().getVersionCode());

        Map<String, Object> params = new HashMap<>();
        params.put("userIds", list);
        String data = JsonUtils.toJson(params);
        p.a_2 builder = new p.a_2();
        p formBody = builder.a("data", data).a();

        // times is raised before each attempt and checked against 3 afterwards, so the loop makes
        // at most four attempts: after the fourth, times is 4 and the loop ends.
        int times = 0;
        do {
            times++;
            b_2<ac> call = apiService.post("https://api.service.example/api/w/invoke.htm", arguments, formBody);
            try {
                l<ac> response = call.a();
                if (!response.a()) {
                    // continue in a do-while jumps to the loop condition, so when response.a() is
                    // false the attempt counts as failed and another follows while attempts
                    // remain.
                    continue;
                }
                String jsonData = new String(response.b().e(), Charset.defaultCharset());
                FriendListResponse friendListResponse = JsonUtils.parseJson(jsonData, FriendListResponse.class);

                // A parsed reply with success false is retried the same way.
                if (!friendListResponse.success) {
                    continue;
                }
                // An empty answer ends the loop without a retry, and this batch adds nothing to
                // any list.
                if (friendListResponse.data == null || friendListResponse.data.isEmpty()) {
                    break;
                }
                List<ContactEntity> contacts = new ArrayList<>();
                // Each returned contact is merged into the local stores and filed under owner,
                // manager or normal; contacts collects the entities to persist.
                for (ContactEntity contact : friendListResponse.data) {
                    classifyFriend(contact, map, contacts, normalList, ownList, managerList);
                }
                if (task.isCancelled()) {
                    return;
                }
                // normalList grows across batches, so each progress update carries every normal
                // member found so far, not just this batch.
                task.postProgress(normalList);
                if (!contacts.isEmpty()) {
                    // The batch's contacts are written to the contact table after the progress
                    // update.
                    IMServiceManager.getInstance().getDbManager().getContactDao().saveContacts(contacts);
                }
                break;

            } catch (IOException e) {
                // I/O and other failures are logged, and the loop tries again while attempts
                // remain.
                Debugger.e("ChangeListFragment", "getFriendInfoDetail IOException e" + e.getMessage());
            } catch (Exception e) {
                Debugger.e("ChangeListFragment", "getFriendInfoDetail Exception e" + e.getMessage());
            }
            //如果失败没有取得好友列表，重试3次操作
        } while (times <= 3);

        // Empties the batch so doLoad starts the next 20 from scratch; this also runs after all
        // attempts fail, in which case that batch contributes no entries.
        list.clear();
        map.clear();
    }

    private void classifyFriend(ContactEntity entity,
                                Map<Long, GroupMember> map,
                                List<ContactEntity> contacts,
                                List<Pair<GroupMember, ContactEntity>> normalList,
                                List<Pair<GroupMember, ContactEntity>> ownList,
                                List<Pair<GroupMember, ContactEntity>> managerList) {
        // Merges one server contact into the local stores and files it under owner, manager or
        // normal. A contact whose id is not in the current batch map is skipped, so only members
        // of this group appear.
        if (entity == null) {
            return;
        }
        GroupMember gm = map.get(entity.getUserId());
        if (gm == null) {
            return;
        }
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        ContactEntity de = null;
        ContactEntity cache = null;
        //加载最新缓存或者本地好友列表
        Map<Long, ContactEntity> contactEntityMap = IMServiceManager.getInstance().getContactService().getContactMap();

        // The in-memory contact map is checked first. A known id updates that entity with the
        // server's name, avatar and flags, ending with validFlag 1, tempFlag 0 and newFlag 0; if
        // the id maps to null, the server entity is used in its place.
        if (contactEntityMap.containsKey(entity.getUserId())) {
            cache = contactEntityMap.get(entity.getUserId());
            if (cache == null) {
                cache = entity;
            } else {
                cache.setUserName(entity.getUserName());
                cache.setTempFlag(entity.getTempFlag());
                cache.setNewFlag(entity.getNewFlag());
                cache.setValidFlag(entity.getValidFlag());
            }
            cache.setAvatarUrl(entity.getAvatarUrl());
            cache.setValidFlag(1);
            cache.setTempFlag(0);
            cache.setNewFlag(0);
            contacts.add(cache);
            // Keeps the display-name to sort-key cache and both contact caches pointing at the
            // updated entity.
            CacheUtils.put(DisplayNameUtils.getContactName(cache), cache.getSortKey());
            contactEntityMap.put(cache.getUserId(), cache);
            ContactManager.getInstance().getContactCache().put(cache.getUserId(), cache);
        } else {
            // For an id not in memory, the stored database row is updated if one exists, otherwise
            // the server entity itself is used. In both cases the flags end as validFlag 1,
            // tempFlag 1 and newFlag 1, because the last setters override the values copied from
            // the server.
            de = IMServiceManager.getInstance().getDbManager().getContactDao().findContact(entity.getUserId());
            //如果存在则更新
            if (de != null) {
                de.setValidFlag(1);
                de.setUserName(entity.getUserName());
                de.setTempFlag(entity.getTempFlag());
                de.setNewFlag(entity.getNewFlag());
                de.setAvatarUrl(entity.getAvatarUrl());
                de.setValidFlag(entity.getValidFlag());
                de.setTempFlag(1);
                de.setNewFlag(1);
                de.setValidFlag(1);
                contacts.add(de);
            } else {
                //添加到新的数据列表中
                entity.setTempFlag(1);
                entity.setNewFlag(1);
                entity.setValidFlag(1);
                contacts.add(entity);
                de = entity;
            }
            //更新增量列表
            ContactManager.getInstance().addChangedContact(de.getUserId(), de);
        }

        // The pair's contact is de after the database branch and cache after the memory branch.
        // The owner check comes first in the chain, so the owner is never also listed as a
        // manager.
        if (entity.getUserId() == activity.getGroupEntity().getOwnerId()) {
            ownList.add(new Pair<>(gm, de == null ? cache : de));
        } else if (gm.getRole() == 2) {
            // role 2: group manager
            managerList.add(new Pair<>(gm, de == null ? cache : de));
        } else {
            normalList.add(new Pair<>(gm, de == null ? cache : de));
        }

    }
}
