/*
 * Shows the non-owner, non-admin members of one group so the user can pick one and make them a
 * group manager. On start it loads the group's members, fetches their base profiles in batches of
 * 20, merges them into the contact store and pushes partial lists to the adapter. If every batch
 * succeeds it writes the profiles to a per-group cache file; otherwise it reads that file instead.
 * Tapping a member fetches their user detail, from a per-user cache file or the server, and checks
 * their roles. Based on the roles it shows either a refusal dialog or a confirm dialog. On confirm
 * it sends an add-manager request, whose result arrives as a GroupEvent.
 */
package com.fenvilin.letalk.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.task.AsyncLoadFunction;
import com.fenvilin.letalk.task.AsyncLoadTask;
import com.fenvilin.letalk.task.ErrorCallback;
import com.fenvilin.letalk.task.LoaderTask;
import com.fenvilin.letalk.task.OnLoadSuccessListener;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.datebase.entity.RoleSchoolInfo;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.ApiResponse;
import com.fenvilin.letalk.http.response.FriendListResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.MemberListAdapter;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.cache.CacheUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import de.greenrobot.event.EventBus;

import g.FormBody;
import g.ResponseBody;

import h.BufferedSink;
import h.BufferedSource;
import h.Okio;

import i.Call;
import i.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works as its own list click listener; the shared isProcessing flag keeps a second tap from
 * starting another role check while one is in flight.
 */
public class GroupAddManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private FrameLayout loadingLayout;
    private SearchEditText searchEdit;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private TextView emptyTitle;

    /**
     * Group id taken from the "key_peerid" extra; it also names the cache file
     * add_manager_<peerId>.txt, so two groups never share cached profiles.
     */
    private long peerId;
    /**
     * Set in loadGroupMembers from GroupManager; isGroupOwnerOrAdmin looks the group up again
     * rather than reading this field.
     */
    private GroupEntity group;

    private MemberListAdapter adapter;
    /**
     * Background loader whose load function runs the batched profile fetch and whose success or
     * error callback hides the loading view.
     */
    private AsyncLoadTask loadTask;
    /**
     * Created in setupListeners on the UI thread, so messages posted from the worker thread in
     * onItemClick are handled on the UI thread.
     */
    private ManagerHandler handler;
    /**
     * Set when a tap starts the role check. It is cleared again by either dialog's dismiss
     * listener or by the failure paths of requestUserDetail.
     */
    private boolean isProcessing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_group_manager;
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void loadLoadingImage(ImageView mLoading) {
        ImageLoaderUtils.showLoadingGif(this, mLoading);
    }

    /**
     * Home finishes the activity, and the item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard avoids registering twice; onDestroy mirrors it when
        // unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        peerId = getIntent().getLongExtra("key_peerid", 0);
        // A saved peerId overrides the intent extra, so a recreated activity keeps the group it
        // was showing.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("key_peerid")) {
                peerId = savedInstanceState.getLong("key_peerid");
            }
        }

        initToolbar();
        setToolbarTitle(getString(R.string.group_add_manager), false);
        initViews();
        setupListeners();
        // Must run after initViews and setupListeners, because the load callbacks touch
        // loadingLayout and the adapter.
        loadGroupMembers();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // Hides the keyboard while the list is dragged. Returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //滑动列表时收起输入法
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        hideKeyboard(listView);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(this);
        adapter = new MemberListAdapter(this);
        listView.setAdapter(adapter);
        hideKeyboard(searchEdit);

        handler = new ManagerHandler(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so a query of only spaces counts as empty and restores the
                // full list instead of filtering.
                if (!isFinishing()) {
                    String searchContent = s.toString().trim();
                    if (TextUtils.isEmpty(searchContent)) {
                        adapter.showAll();
                    } else {
                        adapter.filter(searchContent);
                    }

                    // The flag passed is whether the query is empty: an empty list then reads "no
                    // group members" for a blank query and "empty search" for a real one.
                    updateEmptyView(TextUtils.isEmpty(searchContent));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initViews() {
        loadingLayout = (FrameLayout) findViewById(R.id.load_img_layout);
        loadLoadingImage((ImageView) findViewById(R.id.load_img));

        listView = (ListView) findViewById(android.R.id.list);
        searchEdit = (SearchEditText) findViewById(R.id.filter_edit);
        searchEdit.clearFocus();
        searchEdit.setEnabled(true);
        initEmptyView();
    }

    /**
     * The empty view starts hidden; updateEmptyView shows it only once the adapter has no rows.
     */
    private void initEmptyView() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        ImageView emptyImage = (ImageView) findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) findViewById(R.id.tv_list_empty_title);
        emptyImage.setImageResource(R.drawable.ic_empty_content);
        emptyTitle.setText(getString(R.string.empty_no_group_members));
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Decides by the adapter's current count, so it must be called after showAll, filter or
     * setData have updated the adapter. It swaps visibility between the empty view and the list.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (adapter.getCount() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            if (isEmpty) {
                emptyTitle.setText(getString(R.string.empty_no_group_members));
            } else {
                emptyTitle.setText(getString(R.string.empty_search));
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the group synchronously on the UI thread, copies its member list and hands the copy to
     * the background loader.
     */
    private void loadGroupMembers() {
        group = GroupManager.getInstance().getGroup(peerId);

        // Works on a copy, so the loader iterates a list that later changes to the group's own
        // collection cannot alter.
        List<GroupMember> groupMembers = new ArrayList<>(group.getMembers());

        loadTask = new AsyncLoadTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>>(this);
        loadTask
                .setLoadFunction(new AsyncLoadFunction<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>>() {
                    @Override
                    public List<Pair<GroupMember, ContactEntity>> load(LoaderTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>> task, List<GroupMember> param) {
                        Debugger.d("GroupAddManagerActivity", "start req group member list data");
                        List<Pair<GroupMember, ContactEntity>> groupMemberContacts = null;
                        // With no members, no request is made and the function returns null rather
                        // than an empty list.
                        if (param != null && !param.isEmpty()) {
                            groupMemberContacts = new ArrayList<>();
                            List<Long> userIds = new ArrayList<>();
                            LongSparseArray<GroupMember> memberLongSparseArray = new LongSparseArray<>();
                            boolean isSuccess = true;

                            // Cancellation is checked before, during and after the batching so
                            // that a cancelled task returns an empty list and skips any network
                            // call still to come.
                            if (task.isCancelled()) {
                                return new ArrayList<>();
                            }
                            for (GroupMember groupMember : param) {
                                // Owners and role-2 members are skipped. They never get a user id
                                // sent or a sparse-array entry, so they can never appear in the
                                // list or be chosen.
                                if (!isGroupOwnerOrAdmin(groupMember)) {
                                    userIds.add(groupMember.getUserId());
                                    memberLongSparseArray.put(groupMember.getUserId(), groupMember);

                                    if (task.isCancelled()) {
                                        return new ArrayList<>();
                                    }

                                    // Sends a request each time 20 ids are collected. For 45
                                    // eligible members the calls carry 20, 20 and then 5 ids, the
                                    // last from the tail block below. The sparse array keeps all
                                    // 45 entries across batches, because only userIds is cleared.
                                    if (userIds.size() >= 20) {
                                        FriendListResponse memberListResponse = requestUserBaseInfo(userIds);
                                        if (memberListResponse != null) {
                                            if (memberListResponse.success) {
                                                handleMemberInfoResponse(task, memberListResponse, memberLongSparseArray, groupMemberContacts);
                                            } else {
                                                isSuccess = false;
                                            }
                                        } else {
                                            isSuccess = false;
                                        }
                                        // A failed batch does not stop the loop. Later batches are
                                        // still fetched, but any failure marks the whole load as
                                        // unsuccessful.
                                        userIds.clear();
                                    }
                                }
                            }

                            //封装好集合,尾部不足20位批量查询
                            if (userIds.size() > 0) {
                                // Sends the leftover ids, fewer than 20, that the loop did not
                                // reach a full batch for.
                                FriendListResponse memberListResponse = requestUserBaseInfo(userIds);
                                if (memberListResponse != null) {
                                    if (memberListResponse.success) {
                                        handleMemberInfoResponse(task, memberListResponse, memberLongSparseArray, groupMemberContacts);
                                    } else {
                                        isSuccess = false;
                                    }
                                } else {
                                    isSuccess = false;
                                }
                                userIds.clear();
                            }

                            if (task.isCancelled()) {
                                return new ArrayList<>();
                            }

                            // Only a fully successful load overwrites the cache file. Any failed
                            // batch instead replaces the list with the cached profiles, if the
                            // file can be opened.
                            if (isSuccess) {
                                writeFriendInfoList(groupMemberContacts);
                            } else {
                                readCachedMembers(task, groupMemberContacts, memberLongSparseArray);
                            }
                        }
                        return groupMemberContacts;
                    }
                });
        // paramOut is the cumulative list built in the load function; it is shown only if the
        // activity is not finishing.
        loadTask.setOnSuccessListener(new OnLoadSuccessListener<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>>() {
            @Override
            public void onSuccess(int taskId, List<Pair<GroupMember, ContactEntity>> paramOut, List<GroupMember> param) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                adapter.setData(paramOut);
                updateEmptyView(true);
            }
        });
        // On failure the spinner is hidden and the empty view is re-evaluated against whatever the
        // adapter already holds, which may include rows posted as progress.
        loadTask.setErrorCallback(new ErrorCallback<List<GroupMember>>() {
            @Override
            public void onError(int taskId, Exception ex, List<GroupMember> param) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                updateEmptyView(true);
            }
        });
        showLoading();
        loadTask.execute(groupMembers);
    }

    /**
     * Receives the outcome of the addManagers call sent from the confirm dialog. Dialog 1 is the
     * progress dialog shown before that call.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(GroupEvent event) {
        switch (event.getType()) {
            case GROUP_ADD_ADMIN_SUCCESS:
                Debugger.d("GroupAddManagerActivity", "group add admin success");
                dismissDialog(1);
                ToastUtils.makeText(this, getString(R.string.group_add_manager_success), Toast.LENGTH_SHORT).show();
                // On success the screen closes. On failure it stays open so another member can be
                // tried.
                finish();
                break;
            case GROUP_ADD_ADMIN_FAIL:
                dismissDialog(1);
                Debugger.d("GroupAddManagerActivity", "group add admin fail");
                ToastUtils.makeText(this, getString(R.string.group_add_manager_fail), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Merges one batch response into the shared list and saves the updated contacts to the
     * database through the contact DAO. It also posts the whole list gathered so far, not just
     * this batch, as progress.
     */
    private List<Pair<GroupMember, ContactEntity>> handleMemberInfoResponse(LoaderTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember, ContactEntity>>> task,
                                                                            FriendListResponse memberListResponse,
                                                                            LongSparseArray<GroupMember> memberLongSparseArray,
                                                                            List<Pair<GroupMember, ContactEntity>> groupMemberContacts) {
        if (memberListResponse.contacts != null && !memberListResponse.contacts.isEmpty()) {
            List<ContactEntity> list = new ArrayList<>();
            for (ContactEntity contactEntity : memberListResponse.contacts) {
                if (contactEntity != null) {
                    addOrUpdateFriendInfo(contactEntity, memberLongSparseArray, list, groupMemberContacts);
                }
            }

            if (task.isCancelled()) {
                return new ArrayList<>();
            }

            // Progress is the cumulative list, so each update to the UI replaces rather than
            // appends.
            task.postProgress(groupMemberContacts);

            if (!list.isEmpty()) {
                IMServiceManager.getInstance().getDbManager().getContactDao().saveContacts(list);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Reads the cache written by writeFriendInfoList, one JSON array of up to 20 contacts per
     * line. It rebuilds the pairs through addOrUpdateFriendInfo, matching them against the members
     * in longSparseArray.
     */
    private void readCachedMembers(LoaderTask<List<GroupMember>, List<Pair<GroupMember, ContactEntity>>, List<Pair<GroupMember,
            ContactEntity>>> task, List<Pair<GroupMember, ContactEntity>> groupMemberContacts, LongSparseArray<GroupMember> longSparseArray) {
        List<ContactEntity> list = new ArrayList<>();
        BufferedSource bufferedSource = null;
        File file = new File(getCacheDir(), "add_manager_" + peerId + ".txt");
        try {
            bufferedSource = Okio.buffer(Okio.source(file));
            // The list is cleared only after the file opens. If the file is absent, the open
            // throws first and any profiles fetched from the network before the failure are kept.
            groupMemberContacts.clear();
            String json;
            while (true) {
                // readUtf8Line returns null at the end of the file, which TextUtils.isEmpty treats
                // as empty, so the loop stops there or at the first blank line.
                json = bufferedSource.readUtf8Line();
                if (TextUtils.isEmpty(json)) {
                    break;
                }
                List<ContactEntity> readList = JsonUtils.fromJsonList(json, ContactEntity.class);
                if (readList != null && !json.isEmpty()) {
                    for (ContactEntity contactEntity : readList) {
                        addOrUpdateFriendInfo(contactEntity, longSparseArray, list, groupMemberContacts);
                    }
                    if (!task.isCancelled()) {
                        task.postProgress(groupMemberContacts);
                    }
                }
            }
            // Cleared only after all lines are read, since every line's contacts are matched
            // against the same member lookup.
            longSparseArray.clear();
        } catch (FileNotFoundException e) {
            Debugger.e("GroupAddManagerActivity", "getCacheData e:" + e.getMessage());
        } catch (IOException e) {
            Debugger.e("GroupAddManagerActivity", "getCacheData e:" + e.getMessage());
        } finally {
            if (bufferedSource != null) {
                try {
                    bufferedSource.close();
                } catch (IOException e) {
                    Debugger.e("GroupAddManagerActivity", "getCacheData e:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Posts one find_userBaseInfoList request for the given ids with login data from LoginManager.
     * It returns null at once when offline, and also returns null if no attempt succeeds.
     */
    private FriendListResponse requestUserBaseInfo(List<Long> userIds) {
        FriendListResponse memberListResponse = null;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return null;
        }
        Debugger.d("GroupAddManagerActivity", "start req findGroupMemberInfo");
        ApiService apiService = ApiClient.getInstance().retrofit.create(ApiService.class);
        Map<String, Object> map = new HashMap<>();
        map.put("ticket", LoginManager.getInstance().getTicket());
        map.put("_s", "user");
        map.put("_m", "find_userBaseInfoList");
        map.put("type", "w");
        map.put("device", "android");
        map.put("vercode", LoginManager.getInstance().getVerCode());

        Map<String, Object> param = new HashMap<>();
        // The ids go as a JSON object under the single form field "data".
        param.put("userIds", userIds);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonUtils.toJson(param));

        FormBody formBody = builder.build();
        int count = 0;
        // count starts at 0 and the loop runs while count <= 3 after incrementing, so it makes up
        // to four attempts: count 1, 2, 3 and 4. A non-2xx status and a thrown exception both lead
        // to another attempt.
        do {
            count++;
            Call<ResponseBody> call = apiService.postForm("https://api.chat.example/api/w/invoke.htm", map, formBody);
            try {
                Response<ResponseBody> response = call.execute();
                // The first 2xx response is parsed and returned at once, even if its success flag
                // is false; the caller checks that flag.
                if (response.isSuccessful()) {
                    Debugger.d("GroupAddManagerActivity", "req findGroupMemberInfo success");
                    return JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()), FriendListResponse.class);
                }
            } catch (IOException e) {
                Debugger.e("GroupAddManagerActivity", "findGroupMemberInfo e:" + e.getMessage());
            } catch (Exception e) {
                Debugger.e("GroupAddManagerActivity", "findGroupMemberInfo e:" + e.getMessage());
            }
        } while (count <= 3);
        return memberListResponse;
    }

    /**
     * Pairs a fetched profile with its group member by user id and skips profiles whose id is not
     * in the sparse array. The contact it keeps is added to list for saving and appended as a pair
     * to groupMemberContacts.
     */
    private void addOrUpdateFriendInfo(ContactEntity friendInfo, LongSparseArray<GroupMember> memberLongSparseArray,
                                       List<ContactEntity> list, List<Pair<GroupMember, ContactEntity>> groupMemberContacts) {
        if (friendInfo == null) {
            return;
        }

        GroupMember member = memberLongSparseArray.get(friendInfo.getUserId());

        if (member == null) {
            return;
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        ContactEntity contact;
        Map<Long, ContactEntity> contactEntityMap = IMServiceManager.getInstance().getContactManager().getContactMap();
        // Case 1: the user is already in the in-memory contact map. The existing object is updated
        // in place and stays the map's instance, with level 0 and type 0.
        if (contactEntityMap.containsKey(friendInfo.getUserId())) {
            //如果联系人存在更新
            contact = contactEntityMap.get(friendInfo.getUserId());
            // If the map holds the key with a null value, the fetched profile itself is used and
            // then stored in the map.
            if (contact == null) {
                contact = friendInfo;
            } else {
                contact.setNick(friendInfo.getNick());
                contact.setRemark(friendInfo.getRemark());
                contact.setPhoto(friendInfo.getPhoto());
                contact.setLoginName(friendInfo.getLoginName());
            }
            contact.setEmail(friendInfo.getEmail());
            contact.setStatus(1);
            contact.setLevel(0);
            contact.setType(0);

            list.add(contact);

            String displayName = DisplayNameUtils.getDisplayName(contact);
            // Caches the contact's photo URL under its display name.
            CacheUtils.put(displayName, contact.getPhotoUrl());

            contactEntityMap.put(contact.getUserId(), contact);
        } else {
            // Case 2: the user is not in the map. A stored database contact is updated, or failing
            // that the fetched profile is used as is; either way level and type are set to 1 and
            // the map is left unchanged.
            ContactEntity temp = IMServiceManager.getInstance().getDbManager().getContactDao().getContact(friendInfo.getUserId());
            if (temp != null) {
                temp.setStatus(1);
                temp.setNick(friendInfo.getNick());
                temp.setRemark(friendInfo.getRemark());
                temp.setPhoto(friendInfo.getPhoto());
                temp.setEmail(friendInfo.getEmail());
                temp.setLoginName(friendInfo.getLoginName());
                temp.setLevel(1);
                temp.setType(1);
                temp.setStatus(1);
                list.add(temp);
                contact = temp;
            } else {
                friendInfo.setLevel(1);
                friendInfo.setType(1);
                friendInfo.setStatus(1);
                list.add(friendInfo);
                contact = friendInfo;
            }
        }
        Debugger.d("GroupAddManagerActivity", "addOrUpdateFriendInfo friendInfo:" + contact.toString());
        // Each matched profile adds one pair, so a user id returned twice in responses yields two
        // rows.
        groupMemberContacts.add(Pair.create(member, contact));
    }

    /**
     * Overwrites the group's cache file with the contacts of all pairs, 20 per line. For 45
     * contacts it writes lines of 20, 20 and 5; only the last line has no trailing newline.
     */
    private void writeFriendInfoList(List<Pair<GroupMember, ContactEntity>> groupMemberContacts) {
        List<ContactEntity> contactList = new ArrayList<>();
        BufferedSink bufferedSink = null;
        File file = new File(getCacheDir(), "add_manager_" + peerId + ".txt");
        try {
            bufferedSink = Okio.buffer(Okio.sink(file));
            for (Pair<GroupMember, ContactEntity> groupMemberContactEntityPair : groupMemberContacts) {
                if (groupMemberContactEntityPair.second != null) {
                    contactList.add(groupMemberContactEntityPair.second);
                    // Each full group of 20 is flushed as one JSON array line; that line layout is
                    // what readCachedMembers reads back.
                    if (contactList.size() >= 20) {
                        bufferedSink.writeUtf8(JsonUtils.toJson(contactList)).writeUtf8("\n").flush();
                        contactList.clear();
                    }
                }
            }

            if (contactList.size() > 0) {
                bufferedSink.writeUtf8(JsonUtils.toJson(contactList)).flush();
            }
        } catch (IOException e) {
            Debugger.e("GroupAddManagerActivity", "writeFriendInfoList e:" + e.getMessage());
        } finally {
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    Debugger.e("GroupAddManagerActivity", "writeFriendInfoList e:" + e.getMessage());
                }
            }
        }
    }


    /**
     * A member counts as owner or admin if they are the group's owner or have role 2. If the group
     * can't be found, the method returns false and the member stays selectable.
     */
    private boolean isGroupOwnerOrAdmin(GroupMember member) {
        LoginManager.getInstance().getLoginId();
        GroupEntity group = GroupManager.getInstance().getGroup(peerId);
        return group != null && (group.getOwnerId() == member.getUserId() || member.getRole() == 2);
    }

    /**
     * Ignores taps on rows without a contact and taps while a check is running. When offline it
     * only shows a toast; otherwise it starts the role check on a worker thread.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Pair<GroupMember, ContactEntity> pair = (Pair<GroupMember, ContactEntity>) adapter.getItem(position);
        if (pair == null) {
            return;
        }
        final GroupMember member = pair.first;
        final ContactEntity contact = pair.second;

        //数据为空或正在处理
        if (contact == null || isProcessing) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the thread starts so that quick repeated taps are rejected by the guard
        // above.
        isProcessing = true;


        // Dialog 1 is the progress dialog, dismissed by the handler or by the request callbacks.
        showDialog(1);

        //请求用户信息详情
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A cached detail is used without contacting the server; only when none is cached
                // does requestUserDetail fetch one and write the cache.
                UserDetail cacheUserDetail = getCachedUserDetail(contact.getUserId());
                if (cacheUserDetail == null) {
                    requestUserDetail(member, contact);
                } else {
                    boolean isNotTeacher = isNotTeacher(cacheUserDetail.nowRoleSchoolList);
                    if (isNotTeacher) {
                        //非老师
                        handler.sendEmptyMessage(-1);
                    } else {
                        // what = 1 carries the tapped pair to the handler, which shows the confirm
                        // dialog; what = -1 shows the refusal dialog.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = pair;
                        handler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    /**
     * Asks for confirmation before making the contact a manager. Its dismiss listener clears
     * isProcessing whether the user adds, cancels or backs out.
     */
    private void showAddAdminDialog(GroupMember member, final ContactEntity contact) {
        if (contact == null) {
            return;
        }

        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.setDialogTitle((CharSequence) getString(R.string.group_add_manager))
                .setTitleColor(R.color.color_ff333333)
                .setBackgroundColor("#00000000")
                .setMessage(String.format(getString(R.string.group_add_manager_of_who),
                        DisplayNameUtils.getMemberDisplayName(member, contact)))
                .setMessageColor(R.color.color_ff5a5a5a)
                .setContentBackgroundColor("#FFFFFF")
                .setDialogCancelable(true)
                .setDuration(300)
                .setAnimationType(AnimationType.Fadein)
                .setLeftButtonText((CharSequence) getString(R.string.common_cancel))
                .setRightButtonText((CharSequence) getString(R.string.common_add))
                .setLeftButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setRightButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Progress stays up until onEventMainThread gets the add-admin result and
                        // dismisses it.
                        showDialog(1);
                        long loginId = LoginManager.getInstance().getLoginId();
                        String sessionKey = LoginManager.getInstance().getLoginInfo().getSessionKey();
                        ProtoMessages.AddManagerRequest req = new ProtoMessages.AddManagerRequest();
                        req.userId = contact.getUserId();
                        req.loginName = contact.getLoginName();
                        // Sends one AddManagerRequest with the contact's user id and login name
                        // for this group.
                        GroupManager.getInstance().addManagers(loginId, sessionKey, peerId, new ProtoMessages.AddManagerRequest[]{req});
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isProcessing = false;
                    }
                });
        dialog.show();
    }


    /**
     * Single-button notice shown when the role check fails; dismissing it re-enables taps.
     */
    private void showOnlyTeacherDialog() {
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.setDialogTitle((CharSequence) getString(R.string.common_dialog_title_prompt))
                .setTitleColor(R.color.color_ff333333)
                .setBackgroundColor("#00000000")
                .setMessage(getString(R.string.group_add_manager_only_teacher))
                .setMessageColor(R.color.color_ff5a5a5a)
                .setContentBackgroundColor("#FFFFFF")
                .setDialogCancelable(true)
                .setDuration(300)
                .setAnimationType(AnimationType.Fadein)
                .setButtonTextColor(getResources().getColor(R.color.color_48bb7d))
                .setButtonBackground(R.drawable.dialog_only_one_btn_bg)
                .setLeftButtonText((CharSequence) getString(R.string.common_me_know))
                .setLeftButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isProcessing = false;
                    }
                });
        dialog.show();
    }


    /**
     * Fetches the user's detail from the server and checks the roles. On success it shows the
     * matching dialog and caches the detail for later taps; on failure it clears isProcessing and
     * shows a retry toast.
     */
    private void requestUserDetail(final GroupMember member, final ContactEntity contact) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", contact.getUserId());

        ApiClient.RequestTag requestTag = new ApiClient.RequestTag(4118L, null);
        try {
            ApiClient.getInstance().request("https://api.chat.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "user", "get_userDetailInfo", JsonUtils.toJson(param), requestTag, new ApiClient.ResponseCallback() {
                        @Override
                        public void onSuccess(ApiClient.RequestTag requestTag, String jsonData) {
                            // Progress is dismissed first in both callbacks, before any dialog or
                            // toast appears.
                            dismissDialog(1);
                            ApiResponse apiResponse = JsonUtils.fromJson(jsonData, ApiResponse.class);
                            if (apiResponse.success) {
                                UserDetail userDetail = apiResponse.data;
                                if (userDetail != null) {
                                    boolean isNotTeacher = isNotTeacher(userDetail.nowRoleSchoolList);
                                    if (isNotTeacher) {
                                        //非老师
                                        showOnlyTeacherDialog();
                                    } else {
                                        //老师
                                        showAddAdminDialog(member, contact);
                                    }
                                    // The detail is cached after the dialog is chosen, so a later
                                    // tap on this user skips the request.
                                    writeUserInfoToCache(userDetail);
                                } else {
                                    // No dialog is shown when data is empty, so the flag is
                                    // cleared here to re-enable taps.
                                    isProcessing = false;
                                }
                            } else {
                                isProcessing = false;
                                ToastUtils.makeText(GroupAddManagerActivity.this, getString(R.string.network_check_try_again), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(ApiClient.RequestTag requestTag) {
                            dismissDialog(1);
                            isProcessing = false;
                            ToastUtils.makeText(GroupAddManagerActivity.this, getString(R.string.network_check_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Debugger.e("GroupAddManagerActivity", "getUserInfoDetail e:" + e.getMessage());
        }
    }


    /**
     * Reads cache/user/user_<userId> in full and parses it. Returns null if the file is absent, is
     * not a regular file, or cannot be read.
     */
    private UserDetail getCachedUserDetail(long userId) {
        File cacheDir = new File(LeTalkApplication.getInstance().getCacheDir() + java.io.File.separator + "user");
        File cachedFile = new File(cacheDir, "user_" + userId);
        if (!cachedFile.exists() || !cachedFile.isFile()) {
            return null;
        }
        String json = "";
        try {
            BufferedSource source = Okio.buffer(Okio.source(cachedFile));
            json = source.readUtf8();
            source.close();
            UserDetail userDetail = JsonUtils.parseObject(json, UserDetail.class);
            return userDetail;
        } catch (IOException e) {
            Debugger.e("GroupAddManagerActivity", "getCacheDetail e");
        }
        return null;
    }

    /**
     * Creates the single-level user directory if needed and overwrites user_<userId> with the
     * detail's JSON, which getCachedUserDetail reads back.
     */
    private void writeUserInfoToCache(UserDetail userDeatail) {
        File cacheDir = new File(LeTalkApplication.getInstance().getCacheDir() + java.io.File.separator + "user");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        BufferedSink bufferedSink = null;
        try {
            File file = new File(cacheDir, "user_" + userDeatail.userId);
            if (!file.exists()) {
                file.createNewFile();
            }

            bufferedSink = Okio.buffer(Okio.sink(file));
            bufferedSink.writeUtf8(JsonUtils.toJson(userDeatail)).flush();
            bufferedSink.close();
        } catch (IOException e) {
            Debugger.e("GroupAddManagerActivity", "writeUserInfoToCache e:" + e.getMessage());
        }
    }

    /**
     * Sorts school ids into buckets by role: 100, 102, and every other role in the 1000 bucket.
     * Returns false only if that catch-all bucket is non-empty.
     */
    private boolean isNotTeacher(List<RoleSchoolInfo> nowRoleSchoolList) {
        // A null or empty role list is treated as not a teacher.
        if (nowRoleSchoolList == null || nowRoleSchoolList.size() == 0) {
            Debugger.w("GroupAddManagerActivity", "user no teacher");
            return true;
        }
        Map<Integer, Set<Long>> roleSchoolMap = new HashMap<>();
        //按角色分组的学校集合
        roleSchoolMap.put(102, new HashSet<Long>());
        roleSchoolMap.put(100, new HashSet<Long>());
        roleSchoolMap.put(1000, new HashSet<Long>());

        //遍历角色集合,按角色分别保存学校ID
        for (RoleSchoolInfo roleSchoolInfo : nowRoleSchoolList) {
            if (roleSchoolInfo.roleId == 100L) {
                if (roleSchoolMap.containsKey(100)) {
                    roleSchoolMap.get(100).add(roleSchoolInfo.schoolId);
                }
            } else if (roleSchoolInfo.roleId == 102L) {
                if (roleSchoolMap.containsKey(102)) {
                    roleSchoolMap.get(102).add(roleSchoolInfo.schoolId);
                }
            } else {
                // Example: roles 100 and 205 put 205 here, so the method returns false; roles 100
                // and 102 alone leave this bucket empty and return true.
                if (roleSchoolMap.containsKey(1000)) {
                    roleSchoolMap.get(1000).add(roleSchoolInfo.schoolId);
                }
            }
        }

        //是老师
        if (!roleSchoolMap.get(1000).isEmpty()) {
            // Only the catch-all bucket decides the result; the 100 and 102 buckets are filled but
            // never read.
            Debugger.d("GroupAddManagerActivity", "user is teacher");
            return Boolean.FALSE;
        } else {
            Debugger.d("GroupAddManagerActivity", "user no teacher");
            //非老师
            return Boolean.TRUE;
        }
    }

    /**
     * Unregisters so that add-admin events are no longer delivered to this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the UI thread and turns the worker thread's role-check result into a dialog.
     */
    private class ManagerHandler extends Handler {

        /**
         * The handler reads the activity through this reference and skips the dialogs once the
         * activity is gone or finishing.
         */
        WeakReference<GroupAddManagerActivity> activityWeakReference;

        public ManagerHandler(GroupAddManagerActivity activity) {
            activityWeakReference = new WeakReference<GroupAddManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before the activity check, so the progress dialog is dismissed even if no
            // dialog follows.
            dismissDialog(1);
            if (activityWeakReference != null) {
                GroupAddManagerActivity activity = activityWeakReference.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // -1 means the cached roles failed the check; 1 carries the member and contact
                // pair for the confirm dialog.
                switch (msg.what) {
                    case -1:
                        showOnlyTeacherDialog();
                        break;
                    case 1:
                        Pair<GroupMember, ContactEntity> pair = (Pair<GroupMember, ContactEntity>) msg.obj;
                        showAddAdminDialog(pair.first, pair.second);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
