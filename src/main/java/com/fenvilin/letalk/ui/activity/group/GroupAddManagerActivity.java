/*
 * Lists the members of one group who are neither its creator nor an admin, and lets the user
 * promote one of them to admin. On create, a background task sends the eligible member ids in
 * batches of 20 to a user-info service. It merges each returned contact into the local contact map
 * or database, writes the pairs to a per-group cache file, and reads that file back if any batch
 * fails. Tapping a member starts a worker thread that checks the member's roles from a cached or
 * freshly fetched user detail, consulting a school whitelist when needed, then shows either an
 * add-admin dialog or a notice. The add request goes through GroupManager, and its outcome arrives
 * as a GroupEvent on the main thread. The requesting flag and progress dialog id 1 are shared
 * across these steps to block overlapping taps.
 */
package com.fenvilin.letalk.ui.activity.group;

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
import android.widget.ListView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncWork;
import com.fenvilin.letalk.async.ContextTask;
import com.fenvilin.letalk.async.ErrorCallback;
import com.fenvilin.letalk.async.ResultCallback;
import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.RestrictInfo;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.http.response.ItemListResponse;
import com.fenvilin.letalk.http.response.PermissionWhiteListResponse;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.ContactAdapter4;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.EffectType;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
 * @ Description:  群组添加管理员Activity
 */
public class GroupAddManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Hidden when the adapter is empty and shown again by updateEmptyState once it has rows.
     */
    private ListView memberListView;// 群成员ListView
    /**
     * Holds GroupMemberEntity/ContactEntity pairs; created in setupListeners, so it exists before
     * loadGroupMembers can deliver a result.
     */
    private ContactAdapter4 adapter;// 群成员列表adapter
    /**
     * Visible from initViews until the first load result or error, then toggled against the list
     * by updateEmptyState.
     */
    private LeTalkEmptyView emptyView;// 空视图
    private SearchEditText filterEdit;// 搜索框

    /**
     * Carries results from the click worker thread back to the main thread; only message what 1 is
     * sent from this class.
     */
    private GroupAddManagerHandler handler;// 内部handler,处理更新消息

    /**
     * Taken from the intent extra key_peerid (0 if absent), or from saved state when present; it
     * picks the group, names the member cache file and addresses the addAdmins call.
     */
    private long groupPeerId;// 群peerId
    /**
     * This flag is true from an item tap until the resulting dialog is dismissed or the detail lookup fails.
     */
    private boolean requesting = false;// 是否在请求添加管理状态

    private static final String TAG = "GroupAddManagerActivity";// TAG

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_group_manager;
    }

    /**
     * The home button finishes the activity but still passes the item to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters: views must be found before listeners attach to them, and the adapter must
     * exist before the member load can hand it results.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 初始化群peerId
        groupPeerId = getIntent().getLongExtra("key_peerid", 0);
        // A value restored from saved state replaces the one read from the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("key_peerid")) {
            groupPeerId = savedInstanceState.getLong("key_peerid");
        }

        setupToolbar();
        setToolbarTitle(getString(R.string.group_add_manager), false);
        initViews();
        setupListeners();
        // Runs last because its result and error callbacks call adapter and updateEmptyState,
        // which need the views and adapter set up above.
        loadGroupMembers();
    }

    /**
     * 注册控件监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // 设置touch监听，关闭软键盘
        memberListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Any drag on the list hides the soft keyboard so the results are not
                        // hidden behind it.
                        hideKeyboard(memberListView);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and still
                // gets item clicks.
                return false;
            }
        });
        // 设置列表点击监听
        memberListView.setOnItemClickListener(this);
        adapter = new ContactAdapter4(this);
        memberListView.setAdapter(adapter);
        // 隐藏软键盘
        hideKeyboard(filterEdit);

        // Built on the main thread during onCreate, so its handleMessage runs on the main looper
        // even when messages come from the click worker thread.
        handler = new GroupAddManagerHandler(this);

        // 查找框的输入监听
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!isFinishing()) {
                    // The key is trimmed, so whitespace-only input restores the full list instead
                    // of filtering for spaces.
                    String key = charSequence.toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        adapter.restoreAll();
                    } else {
                        adapter.filter(key);
                    }
                    // An empty key means the list is unfiltered, so an empty adapter shows the
                    // no-members text rather than the no-search-results text.
                    updateEmptyState(TextUtils.isEmpty(key));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        // Shown at once so the screen is not blank while the member task runs.
        emptyView.show();// 初始显示空view
        memberListView = (ListView) findViewById(android.R.id.list);
        filterEdit = (SearchEditText) findViewById(R.id.filter_edit);
        filterEdit.clearFocus();
        filterEdit.setEnabled(true);
    }

    /**
     * 更新空状态的view
     *
     * @param isEmptyFilter 是否空过滤项
     */
    private void updateEmptyState(boolean isEmptyFilter) {
        // When the adapter has no rows, the empty view shows one of two messages: no members when
        // isEmptyFilter is true, no search matches otherwise.
        if (adapter.getCount() <= 0) {
            memberListView.setVisibility(View.GONE);
            emptyView.showEmpty(R.drawable.ic_empty_content, isEmptyFilter ? R.string.empty_no_group_members : R.string.empty_search);
        } else {
            emptyView.hide();
            memberListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载群成员
     */
    private void loadGroupMembers() {
        // Requires GroupManager to already hold this group, since its member list is read without
        // a null check.
        GroupEntity groupEntity = GroupManager.getInstance().getGroup(groupPeerId);
        // Copies the member references into a new list, so the background work iterates its own
        // list rather than the group's.
        final ArrayList<GroupMemberEntity> members = new ArrayList<>(groupEntity.getMemberList());
        ContextTask<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>> task = new ContextTask<>(this);
        task.setWork(new AsyncWork<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>>() {

            @Override
            public List<Pair<GroupMemberEntity, ContactEntity>> call(TaskController<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>> controller, List<GroupMemberEntity> arg) {
                Debugger.d(TAG, "start req group member list data");
                // A null or empty member list makes the work return null instead of an empty list.
                if (arg == null || arg.isEmpty()) {
                    return null;
                }
                List<Pair<GroupMemberEntity, ContactEntity>> membersList = new ArrayList<>();
                List<Long> idList = new ArrayList<>();
                LongSparseArray<GroupMemberEntity> memberMap = new LongSparseArray<>();
                // Each cancellation check returns an empty list, so a cancelled task stops before
                // doing more network or disk work.
                if (controller.isCancelled()) {
                    return new ArrayList<>();
                }
                // 标志位:网络请求是否成功
                boolean reqSuccess = true;
                // 请求群成员基本信息
                for (GroupMemberEntity entity : arg) {
                    // 去除掉群主和管理员
                    if (isGroupManager(entity)) {
                        continue;
                    }
                    // Only members that fail isGroupManager get here, so the creator and current
                    // admins are never offered for promotion.
                    idList.add(entity.getPeerId());
                    memberMap.put(entity.getPeerId(), entity);
                    if (controller.isCancelled()) {
                        return new ArrayList<>();
                    }

                    // Ids are sent 20 at a time; for 47 eligible members this loop sends two
                    // requests of 20, and the leftover 7 go in the request below.
                    if (idList.size() >= 20) {

                        ItemListResponse findGroupMemberInfo = requestMemberInfo(idList);
                        if (findGroupMemberInfo != null && findGroupMemberInfo.success) {
                            handleMemberInfoBatch(controller, findGroupMemberInfo, memberMap, membersList);
                        } else {
                            // One failed batch is enough to switch the final step from writing the
                            // cache to reading it.
                            reqSuccess = false;
                        }
                        idList.clear();
                    }
                }

                // Sends the ids left over after the last full batch; nothing is sent when the
                // count is an exact multiple of 20.
                if (idList.size() > 0) {
                    ItemListResponse findGroupMemberInfo = requestMemberInfo(idList);
                    if (findGroupMemberInfo != null && findGroupMemberInfo.success) {
                        handleMemberInfoBatch(controller, findGroupMemberInfo, memberMap, membersList);
                    } else {
                        reqSuccess = false;
                    }
                    idList.clear();
                }

                if (controller.isCancelled()) {
                    return new ArrayList<>();
                }
                // The cache is written only when every batch succeeded, so a partial result never
                // overwrites a complete earlier copy.
                if (reqSuccess) {
                    writeMemberCache(membersList);
                } else {
                    // The fallback clears the pairs gathered from any successful batches and
                    // rebuilds the whole list from the cache file.
                    loadMembersFromCache(controller, membersList, memberMap);
                }

                return membersList;
            }
        });

        task.setResultCallback(new ResultCallback<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>>() {
            @Override
            public void onResult(int taskId, List<Pair<GroupMemberEntity, ContactEntity>> result, List<GroupMemberEntity> arg) {
                // Skips view updates if the activity is closing by the time the background work
                // finishes.
                if (isFinishing()) {
                    return;
                }
                adapter.setItems(result);
                updateEmptyState(true);
            }
        });
        task.setErrorCallback(new ErrorCallback<List<GroupMemberEntity>>() {
            @Override
            public void onError(int taskId, Exception e, List<GroupMemberEntity> arg) {
                if (isFinishing()) {
                    return;
                }
                // On failure the adapter keeps whatever rows it had, and the empty view is updated
                // to match.
                updateEmptyState(true);
            }
        });

        task.execute(members);
    }

    /**
     * 处理加入管理员后的回调事件
     *
     * @param event 消息响应码
     */
    public void onEventMainThread(GroupEvent event) {
        // Handles the outcome of the addAdmins call made from the add dialog; both cases close
        // progress dialog 1.
        switch (event.getResult()) {
            case GROUP_ADD_ADMIN_SUCCESS:// 添加群管理员成功
                Debugger.d(TAG, "group add admin success");
                dismissDialog(1);
                ToastUtils.makeText(GroupAddManagerActivity.this, getString(R.string.group_add_manager_success), Toast.LENGTH_SHORT).show();
                // On success the activity finishes instead of reloading the list.
                finish();
                break;
            case GROUP_ADD_ADMIN_FAIL:// 添加群管理员失败
                dismissDialog(1);
                Debugger.d(TAG, "group add admin fail");
                ToastUtils.makeText(GroupAddManagerActivity.this, getString(R.string.group_add_manager_fail), Toast.LENGTH_SHORT).show();
                // On failure the screen stays open, so the user can pick again.
                break;
            default:
                break;
        }
    }

    /**
     * 批量处理群成员网络请求结果
     *
     * @param controller 异步任务控制器
     * @param data 至多20个用户的请求结果
     * @return 空列表
     */
    private List<Pair<GroupMemberEntity, ContactEntity>> handleMemberInfoBatch(final TaskController<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>> controller, ItemListResponse data, LongSparseArray<GroupMemberEntity> membersMap, List<Pair<GroupMemberEntity, ContactEntity>> resultData) {
        // Only members present in membersMap become result pairs; contacts for other ids are
        // ignored by addOrUpdateFriendInfo.
        if (data.items != null && !data.items.isEmpty()) {
            List<ContactEntity> insertList = new ArrayList<>();

            for (ContactEntity friendInfo : data.items) {
                if (friendInfo != null) {
                    addOrUpdateFriendInfo(friendInfo, membersMap, insertList, resultData);
                }
            }
            if (controller.isCancelled()) {
                return new ArrayList<>();
            }
            // The list published as progress is the running total across all batches so far, not
            // just this batch.
            controller.publishProgress(resultData);
            if (!insertList.isEmpty()) {
                // Contacts collected for this batch are saved to the local database in one call,
                // after the cancellation check.
                IMProxy.getInstance().getIMService().getDbManager().saveFriends(insertList);
            }
        }
        return new ArrayList<>();
    }

    /**
     * 从缓存中取群成员信息
     *
     * @param controller 异步任务控制器
     * @param resultData 最终结果容器
     * @param membersMap 群成员peerid-entity关联map
     */
    private void loadMembersFromCache(TaskController<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>> controller, List<Pair<GroupMemberEntity, ContactEntity>> resultData, LongSparseArray<GroupMemberEntity> membersMap) {
        // Cleared first so pairs from successful network batches are not duplicated by the cache
        // entries.
        resultData.clear();
        ArrayList<ContactEntity> listData = new ArrayList<>();
        // Same file name as writeMemberCache, so each group has its own cache file.
        File file = new File(getCacheDir(), "add_manager_" + groupPeerId + ".txt");
        BufferedSource eSource = null;
        try {
            eSource = Okio.buffer(Okio.source(file));
            do {
                String buffer = eSource.readUtf8Line();
                // readUtf8Line returns null at end of file, and TextUtils.isEmpty treats null as
                // empty, so the loop stops at end of file or at a blank line.
                if (TextUtils.isEmpty(buffer)) {
                    break;
                }
                List<ContactEntity> dataList = JsonParser.parseListFromJson(buffer, ContactEntity.class);
                if (dataList != null && !buffer.isEmpty()) {
                    for (ContactEntity friendInfo : dataList) {
                        addOrUpdateFriendInfo(friendInfo, membersMap, listData, resultData);
                    }
                    if (!controller.isCancelled()) {
                        controller.publishProgress(resultData);
                    }
                }
            } while (true);
            // Cleared after a full read; an exception skips this line and leaves the map as it
            // was.
            membersMap.clear();
        } catch (FileNotFoundException e) {
            Debugger.e(TAG, "getCacheData e:" + e.getMessage());
        } catch (IOException e) {
            Debugger.e(TAG, "getCacheData e:" + e.getMessage());
        } finally {
            if (eSource != null) {
                try {
                    eSource.close();
                } catch (IOException e) {
                    Debugger.e(TAG, "getCacheData e:" + e.getMessage());
                }
            }
        }
    }

    /**
     * 请求群成员信息网络请求
     *
     * @param idList 需要获取的userId集合
     * @return 请求成功返回ItemListResponse对象，否则是null
     */
    private ItemListResponse requestMemberInfo(List<Long> idList) {
        // Returns null at once when offline, which the caller counts as a failed batch.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return null;
        }
        Debugger.d(TAG, "start req findGroupMemberInfo");
        final HttpApi request = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
        Map<String, Object> map = new HashMap<>();
        map.put("ticket", IMLoginManager.getInstance().getToken());
        map.put("_s", "user");
        map.put("_m", "find_userBaseInfoList");
        map.put("type", "w");
        map.put("device", "android");
        map.put("vercode", IMLoginManager.getInstance().getThirdLoginType());
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", idList);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(params));
        FormBody body = builder.build();

        // The loop makes up to four attempts: i goes from 1 to 4, and the loop exits when the
        // condition 4 <= 3 fails.
        int i = 0;
        do {
            i = i + 1;
            Call<ResponseBody> call = request.postBody("https://api.service.example/api/w/invoke.htm", map, body);
            try {
                Response<ResponseBody> response = call.execute();
                // A response that is not successful falls through and is retried, just like a
                // thrown exception.
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "req findGroupMemberInfo success");
                    // The body is decoded with the platform default charset before being parsed
                    // into ItemListResponse.
                    String responseBody = new String(response.body().bytes(), Charset.defaultCharset());
                    return JsonParser.parseResult(responseBody, ItemListResponse.class);
                }
            } catch (IOException exception) {
                Debugger.e(TAG, "findGroupMemberInfo e:" + exception.getMessage());
            } catch (Exception e) {// 捕获超时，发起重试
                Debugger.e(TAG, "findGroupMemberInfo e:" + e.getMessage());
            }
        } while (i <= 3);
        return null;
    }

    /**
     * 更新群成员列表状态的方法
     *
     * @param friendInfo 从网络或者缓存获取的群成员
     * @param membersMap 之前获取到的群成员
     * @param insertList 插入本地数据库的群成员
     * @param resultData 最终结果容器
     */
    private void addOrUpdateFriendInfo(ContactEntity friendInfo, LongSparseArray<GroupMemberEntity> membersMap, List<ContactEntity> insertList, List<Pair<GroupMemberEntity, ContactEntity>> resultData) {
        if (friendInfo == null) {
            return;
        }
        // A contact whose peer id is not in membersMap adds nothing, which keeps managers and
        // unknown ids out of the result.
        GroupMemberEntity member = membersMap.get(friendInfo.getPeerId());
        if (member != null) {
            if (insertList == null) {
                insertList = new ArrayList<>();
            }
            // 判断是否存在本地数据库，如果存在更新同步头像
            ContactEntity info = null;
            // The map returned by getUserMap is changed in place below, so later readers of that
            // map see the updated contact.
            Map<Long, ContactEntity> map = IMProxy.getInstance().getMsgService().getUserMap();
            if (map.containsKey(friendInfo.getPeerId())) {
                // 是好友，仍然要更新
                info = map.get(friendInfo.getPeerId());
                // If the key maps to a null value, the fresh contact from the server is used as
                // is.
                if (info == null) {
                    info = friendInfo;
                } else {
                    // 更新头像参数
                    info.setAvatar(friendInfo.getAvatar());
                    info.setLeId(friendInfo.getLeId());
                    info.setMainName(friendInfo.getMainName());
                    info.setRealName(friendInfo.getRealName());
                }
                // 更新性别
                info.setSex(friendInfo.getSex());
                info.setIsSync(1);
                // Contacts found in the user map get friendType 0 and status 0; all others get 1
                // and 1.
                info.setFriendType(0);
                info.setStatus(0);
                insertList.add(info);// 添加到插入list中
                PinyinHelper.setPinyin(UserNameUtils.getDisplayName(info), info.getPinyinElement());// 处理拼音关系

                // Stored back under its peer id so the map holds the updated object.
                map.put(info.getPeerId(), info);// 重新放进map里面
            } else {
                // 非好友，可能本地已经有该数据了
                info = IMProxy.getInstance().getIMService().getDbManager().getFriendByPeerId(friendInfo.getPeerId());
                if (info != null) {
                    info.setIsSync(1);
                    info.setAvatar(friendInfo.getAvatar());
                    info.setLeId(friendInfo.getLeId());
                    info.setMainName(friendInfo.getMainName());
                    info.setSex(friendInfo.getSex()); // 更新性别
                    info.setRealName(friendInfo.getRealName());
                    info.setFriendType(1);
                    info.setStatus(1);
                    info.setIsSync(1);
                    insertList.add(info);
                } else {
                    friendInfo.setFriendType(1);
                    friendInfo.setStatus(1);
                    friendInfo.setIsSync(1);
                    insertList.add(friendInfo);
                    info = friendInfo;
                }
            }
            // Pinyin is computed only when missing; the friend branch above always computes it.
            if (TextUtils.isEmpty(info.getPinyinElement().pinyin)) {
                PinyinHelper.setPinyin(UserNameUtils.getDisplayName(info), info.getPinyinElement());// 处理拼音关系
            }
            Debugger.d(TAG, "addOrUpdateFriendInfo friendInfo:" + info.toString());

            // The pair keeps the original GroupMemberEntity, so group-specific data stays with the
            // refreshed contact.
            resultData.add(new Pair<>(member, info));
        }
    }

    /**
     * 写入本地缓存的方法
     *
     * @param membersList 缓存的群成员
     */
    private void writeMemberCache(List<Pair<GroupMemberEntity, ContactEntity>> membersList) {
        // Writes only pairs that have a contact, as JSON arrays of up to 20 contacts, one array
        // per line.
        List<ContactEntity> saveList = new ArrayList<>();

        File file = new File(getCacheDir(), "add_manager_" + groupPeerId + ".txt");
        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.sink(file));
            for (Pair<GroupMemberEntity, ContactEntity> pair : membersList) {
                if (pair.second != null) {
                    saveList.add(pair.second);
                    // A full batch of 20 is written with a trailing newline; for 45 contacts the
                    // file holds lines of 20, 20 and 5.
                    if (saveList.size() >= 20) {
                        BufferedSink saved = sink.writeUtf8(JsonParser.toJson(saveList));
                        saved.writeUtf8("\n");

                        saved.flush();
                        saveList.clear();
                    }
                }
            }
            if (saveList.size() > 0) {
                // The last partial batch has no trailing newline; readUtf8Line still returns it as
                // the final line.
                sink.writeUtf8(JsonParser.toJson(saveList)).flush();
            }
        } catch (IOException e) {
            Debugger.e(TAG, "writeFriendInfoList e:" + e.getMessage());
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    Debugger.e(TAG, "writeFriendInfoList e:" + e.getMessage());
                }
            }
        }
    }

    /**
     * 判断是否是群管理
     *
     * @param member 群成员GroupMemberEntity
     * @return 是群主或管理员返回true
     */
    private boolean isGroupManager(GroupMemberEntity member) {
        long peerId = IMLoginManager.getInstance().getPeerId();
        GroupEntity group = GroupManager.getInstance().getGroup(groupPeerId);
        // True for the group's creator or a member whose groupRole is 2; if the group is not found
        // it returns false, so the member stays in the list.
        return group != null && (group.getCreatorId() == member.getPeerId() || member.getGroupRole() == 2);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows without a contact are ignored, as are taps while the requesting flag is set.
        Pair<GroupMemberEntity, ContactEntity> pair = (Pair<GroupMemberEntity, ContactEntity>) adapter.getItem(i);
        if (pair != null) {
            GroupMemberEntity member = pair.first;
            ContactEntity contact = pair.second;
            // The requesting flag stops a second tap from starting another lookup while one is in
            // progress. It is reset when one of the two dialogs is dismissed or the detail lookup fails.
            if (contact == null || requesting) {
                return;
            }

            // When offline the tap only shows a toast, and requesting stays false.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                return;
            }
            requesting = true;

            // Progress dialog 1 stays up until one of the result paths dismisses it.
            showDialog(1);
            new Thread(new Runnable() {
                public void run() {
                    // The cache lookup runs on a new thread; a cached detail skips the network
                    // call altogether.
                    UserDetail userDetail = readUserDetailCache(contact.getPeerId());
                    if (userDetail == null) {

                        loadUserDetail(member, contact);

                    } else {
                        // If isNotTeacher is true the whitelist decides; otherwise the add dialog
                        // is shown through the handler on the main thread.
                        if (isNotTeacher(userDetail.nowRoleSchoolList)) {
                            checkWhiteListThenAdd(userDetail.nowRoleSchoolList, member, contact);
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            // The whole tapped pair is passed along, so the handler can build the
                            // dialog from it.
                            msg.obj = pair;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 添加群管理对话框
     *
     * @param member GroupMemberEntity
     * @param contact ContactEntity
     */
    private void showAddManagerDialog(final GroupMemberEntity member, final ContactEntity contact) {
        // Closes the progress dialog before showing the confirmation; with a null contact nothing
        // is shown.
        dismissDialog(1);
        if (contact == null) {
            return;
        }
        final DialogBuilder builder = new DialogBuilder(this, R.style.LeTalk_Dialog);
        builder.withTitle(getString(R.string.group_add_manager)).withTitleColor(R.color.color_ff333333).withDividerColor("#00000000").withMessage(String.format(getString(R.string.group_add_manager_of_who), UserNameUtils.getGroupDisplayName(member, contact))).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").setCancelableOnTouchOutside(true).withDuration(100).withEffect(EffectType.Fadein).withButton1Text(getString(R.string.common_cancel)).withButton2Text(getString(R.string.common_add)).setButton1Click(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        }).setButton2Click(new View.OnClickListener() {
            public void onClick(View view) {
                // Brings the progress dialog back; it stays up until the GroupEvent handler closes
                // it.
                showDialog(1);
                long sessionId = IMLoginManager.getInstance().getPeerId();
                String name = IMLoginManager.getInstance().getLoginInfo().getName();
                LetalkMessages.ItemRef[] memberRef = new LetalkMessages.ItemRef[1];
                LetalkMessages.ItemRef itemRef = new LetalkMessages.ItemRef();
                // The single admin reference carries the contact's peer id and real name.
                itemRef.msgId = contact.getPeerId();
                itemRef.body = contact.getRealName();
                memberRef[0] = itemRef;
                GroupManager.getInstance().addAdmins(sessionId, name, groupPeerId, memberRef);
                // Dismissing here fires the dismiss listener, so requesting is already false while
                // the add request is still pending.
                builder.dismiss();

            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the flag on any dismissal, whether Cancel, Add or a touch outside,
                // allows the next tap.
                requesting = false;
            }
        });
        builder.show();
    }


    /**
     * 仅限教师可设为管理员的提示对话框
     */
    private void showOnlyTeacherDialog() {
        // Shown when the member is not a teacher and is not on the whitelist; dismissing it clears
        // requesting.
        dismissDialog(1);
        final DialogBuilder builder = new DialogBuilder(this, R.style.LeTalk_Dialog);
        builder.withTitle(getString(R.string.common_dialog_title_prompt)).withTitleColor(R.color.color_ff333333).withDividerColor("#00000000").withMessage(getString(R.string.group_add_manager_only_teacher)).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").setCancelableOnTouchOutside(true).withDuration(100).withEffect(EffectType.Fadein).setButton1TextColor(getResources().getColor(R.color.color_48bb7d)).setButton1Background(R.drawable.dialog_only_one_btn_bg).withButton1Text(getString(R.string.common_me_know)).setButton1Click(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                requesting = false;
            }
        });
        builder.show();
    }

    /**
     * 获取用户详情
     *
     * @param member 群成员
     * @param contact 群成员联系人
     */
    private void loadUserDetail(final GroupMemberEntity member, final ContactEntity contact) {
        // Nothing is requested for a non-positive peer id.
        if (contact.getPeerId() > 0) {
            Map<String, Object> userMap = new HashMap<>();
            userMap.put("userId", contact.getPeerId());
            HttpManager2.KeyedItem queryItem = new HttpManager2.KeyedItem(4118L, null);
            try {
                HttpManager2.getInstance().requestJson("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "user", "get_userDetailInfo", JsonParser.toJson(userMap), queryItem, new HttpManager2.SimpleCallback() {
                    @Override
                    public void onResponseText(HttpManager2.KeyedItem keyedItem, String result) {
                        // The progress dialog closes as soon as any response text arrives, before
                        // the result is checked.
                        dismissDialog(1);
                        UserDetailResponse userDetailResponse = JsonParser.parseResult(result, UserDetailResponse.class);

                        // On success, the role check goes to the whitelist path or straight to the
                        // add dialog, and the same decision is reached from the cache on later
                        // taps.
                        if (userDetailResponse.success) {
                            UserDetail userDetail = userDetailResponse.userDetail;
                            if (userDetail != null) {
                                if (isNotTeacher(userDetail.nowRoleSchoolList)) {

                                    checkWhiteListThenAdd(userDetail.nowRoleSchoolList, member, contact);
                                } else {
                                    showAddManagerDialog(member, contact);
                                }
                                // Caches the detail after the dialog is chosen, so later taps on
                                // this user skip the network lookup.
                                writeUserDetailCache(userDetail);
                            } else {
                                requesting = false;
                            }
                        } else {
                            // A failed response clears requesting and shows the timeout toast, so
                            // the user can tap again.
                            requesting = false;
                            ToastUtils.makeText(GroupAddManagerActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(HttpManager2.KeyedItem keyedItem) {
                        // This callback is handled as a failure, the same way as an unsuccessful
                        // response above.
                        dismissDialog(1);
                        requesting = false;
                        ToastUtils.makeText(GroupAddManagerActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                Debugger.e(TAG, "getUserInfoDetail e:" + e.getMessage());
            }
        }
    }

    /**
     * 读取本地缓存用户详细信息的方法
     *
     * @param userId long
     * @return UserDetail
     */
    private UserDetail readUserDetailCache(long userId) {
        UserDetail userDetail = null;
        // Details are stored one file per user, at cacheDir/user/user_<userId>.
        File cacheFile = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
        File file = new File(cacheFile, "user_" + userId);
        if (file.exists() && file.isFile()) {
            BufferedSource source = null;
            try {
                source = Okio.buffer(Okio.source(file));
                // The whole file is read as one JSON document; a read or parse failure leaves the
                // result null, which leads to a network lookup.
                String data = source.readUtf8();
                source.close();
                userDetail = JsonParser.fromJson(data, UserDetail.class);
            } catch (IOException e) {
                Debugger.e(TAG, "getCacheDetail e");
            }
        }
        return userDetail;
    }

    /**
     * 向缓存中写入用户信息的方法
     *
     * @param userDetail 用户详细UserDetail
     */
    private void writeUserDetailCache(UserDetail userDetail) {
        // The user directory is created the first time it is needed; writes overwrite any earlier
        // file for the same user.
        File cacheFile = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }
        File file;
        try {
            file = new File(cacheFile, "user_" + userDetail.userId);
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            sink.writeUtf8(JsonParser.toJson(userDetail));
            sink.flush();
            sink.close();
        } catch (IOException e) {
            Debugger.e(TAG, "writeUserInfoToCache e:" + e.getMessage());
        }
    }

    /**
     * 检查用户是否是白名单中
     *
     * @param roleSchoolInfos List RoleSchoolInfo
     */
    private void checkWhiteList(final List<RoleSchoolInfo> roleSchoolInfos, ObservableEmitter<Boolean> observer) {
        Debugger.d(TAG, "checkUserInfoIsWhite start");
        // An empty or missing role list emits false without a network call, which leads to the
        // teacher-only notice.
        if (roleSchoolInfos == null || roleSchoolInfos.size() == 0) {
            Debugger.d(TAG, "checkUserInfoIsWhite roleSchoolInfos is empty");
            observer.onNext(false);
            return;
        } else {
            // The set removes repeated school ids; roles [{s1},{s1},{s2}] send the ids s1 and s2
            // once each.
            Set<Long> set = new HashSet<>();
            for (int i = 0; i < roleSchoolInfos.size(); i++) {
                set.add(roleSchoolInfos.get(i).schoolId);
            }
            Long[] schoolIds = set.toArray(new Long[set.size()]);
            if (schoolIds.length == 0) {
                observer.onNext(false);
                Debugger.d(TAG, "checkUserInfoIsWhite user have no school");
                return;
            }
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("type", "w");
            requestMap.put("_s", "im");
            requestMap.put("_m", "checkWhiteList");
            requestMap.put("device", "android");
            requestMap.put("vercode", IMLoginManager.getInstance().getThirdLoginType());
            requestMap.put("ticket", IMLoginManager.getInstance().getToken());
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("schoolIds", schoolIds);
            dataMap.put("terminalId", 2);

            String data = StringUtils.encodeData(JsonParser.toJson(dataMap));
            requestMap.put("data", data);
            HttpApi httpApi = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
            Call<ResponseBody> call = httpApi.getWithParams("https://api.service.example/api/w/invoke.htm", requestMap);
            // The request is asynchronous, and each path below emits exactly one onNext and no
            // onComplete.
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Debugger.d(TAG, "checkUserInfoIsWhite success");
                        try {
                            String serverResponse = new String(response.body().bytes(), Charset.defaultCharset());
                            PermissionWhiteListResponse result = JsonParser.parseResult(serverResponse, PermissionWhiteListResponse.class);
                            RestrictInfo permissionWhiteList = result.getPermissionWhiteList();
                            boolean isWhiteList;
                            if (permissionWhiteList == null) {
                                // 没有对应的RestrictInfo
                                isWhiteList = false;
                            } else {
                                // Only restrictId 100 counts as whitelisted; a missing restrict
                                // info or any other id gives false.
                                if (permissionWhiteList.restrictId == 100) {
                                    isWhiteList = true;
                                } else {
                                    isWhiteList = false;
                                }
                            }
                            observer.onNext(isWhiteList);
                            Debugger.d(TAG, "checkUserInfoIsWhite, isWhiteList is " + isWhiteList);
                        } catch (Exception e) {
                            Debugger.e(TAG, "checkUserInfoIsWhite, Exception = " + e);
                            // A failure while reading or parsing the body also counts as not
                            // whitelisted.
                            observer.onNext(false);
                        }
                    } else {
                        observer.onNext(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Debugger.e(TAG, "checkUserInfoIsWhite, onFailure, Throwable is  " + t);
                    observer.onNext(false);
                }
            });
        }
    }

    /**
     * 根据用户信息查询是否存在白名单中，不存在弹出无权限设置对话框
     *
     * @param roleSchoolInfos List<RoleSchoolInfo>
     * @param member 群成员GroupMemberEntity
     * @param contact 群成员ContactEntity
     */
    private void checkWhiteListThenAdd(final List<RoleSchoolInfo> roleSchoolInfos, final GroupMemberEntity member, final ContactEntity contact) {
        Debugger.d(TAG, "getWhiteList start");
        // Receives the single whitelist answer on the main thread and shows one of the two
        // dialogs.
        Observer<Boolean> observer = new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean isWhiteList) {
                Debugger.d(TAG, "getWhiteList observer onNext boolean:" + isWhiteList);
                // Both dialogs clear requesting when dismissed, so either branch ends the tap.
                if (isWhiteList) {
                    showAddManagerDialog(member, contact);
                } else {
                    showOnlyTeacherDialog();
                }
                Debugger.d(TAG, "getWhiteList end");
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // Subscribing on the io scheduler runs checkWhiteList off the main thread, and observeOn
        // moves onNext back to the main thread whichever thread the HTTP callback used.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> observer) throws Exception {
                Debugger.d(TAG, "get getWhiteList start");
                checkWhiteList(roleSchoolInfos, observer);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

    }

    /**
     * 判断用户是否不是教师的方法
     *
     * @param roleSchoolInfos List<RoleSchoolInfo>
     * @return boolean
     */
    private boolean isNotTeacher(List<RoleSchoolInfo> roleSchoolInfos) {
        // No role data counts as not a teacher.
        if (roleSchoolInfos == null || roleSchoolInfos.size() == 0) {
            Debugger.w(TAG, "user no teacher");
            return true;
        }
        // Roles are sorted into three buckets by roleId: 100, 102, and all other values under key
        // 1000.
        Map<Integer, Set<Long>> map = new HashMap<>();
        map.put(102, new HashSet<Long>());
        map.put(100, new HashSet<Long>());
        map.put(1000, new HashSet<Long>());
        for (RoleSchoolInfo info : roleSchoolInfos) {
            if (info.roleId == 100) {
                if (map.containsKey(100)) {
                    map.get(100).add(info.schoolId);
                }
            } else if (info.roleId == 102) {
                if (map.containsKey(102)) {
                    map.get(102).add(info.schoolId);
                }
            } else {
                if (map.containsKey(1000)) {
                    map.get(1000).add(info.schoolId);
                }
            }
        }
        boolean noTeacher = true;
        // Only the bucket of other role ids matters: roles {100} and {102} give true, while {100}
        // with {5} gives false.
        if (!map.get(1000).isEmpty()) {
            //老师
            Debugger.d(TAG, "user is teacher");
            noTeacher = false;
        } else {
            Debugger.d(TAG, "user no teacher");
            noTeacher = true;
        }
        return noTeacher;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops GroupEvent delivery to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 使用弱引用的Handler
     */
    private class GroupAddManagerHandler extends Handler {

        /**
         * Holds the activity weakly, so a late message does not keep a finished activity alive.
         */
        WeakReference<GroupAddManagerActivity> activityRef;

        public GroupAddManagerHandler(GroupAddManagerActivity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed for every message, before the activity checks.
            dismissDialog(1);
            if (activityRef == null) {
                return;
            }
            GroupAddManagerActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {

                case 1:
                    Pair<GroupMemberEntity, ContactEntity> pair = (Pair<GroupMemberEntity, ContactEntity>) msg.obj;
                    // Shows the add dialog for the pair sent from the click worker thread.
                    showAddManagerDialog(pair.first, pair.second);
                    break;

                case -1:
                    showOnlyTeacherDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
