/*
 * Shows the admins of one group and lets the group's creator add or remove them. On create it
 * takes the group from GroupManager, keeps members whose role is 2, and in a ContextTask fetches
 * their profiles over HTTP in batches of 20. It merges the profiles into the in-memory user map or
 * the database, and hands (member, contact) pairs to AdminDeleteAdapter. The edit menu item
 * toggles the adapter's delete mode; onItemDelete records the row, calls
 * GroupManager.deleteAdmins, and the GroupEvent delivered through EventBus later removes that row
 * or reports failure. A GROUP_ADD_ADMIN_SUCCESS event reloads the whole list.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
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
import com.fenvilin.letalk.http.response.ItemListResponse;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.AdminDeleteAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：群管理员列表Activity
 */

public class GroupAdminListActivity extends BaseActivity implements AdminDeleteAdapter.ItemDeleteListener {
    private static final String TAG = "GroupAdminListActivity";
    /**
     * 群成员适配器
     */
    private AdminDeleteAdapter adminAdapter;
    /**
     * 添加管理员图标
     */
    private ImageView addImage;
    /**
     * 添加管理员文字
     */
    private TextView addText;
    /**
     * 添加管理员页面入口
     */
    private LinearLayout addAdminLayout;
    /**
     * RecyclerView
     */
    private RecyclerView adminRecycler;
    /**
     * EmptyView
     */
    private LeTalkEmptyView emptyView;
    /**
     * Assigned only in onCreateOptionsMenu, so updateMenuVisibility and the edit toggle must not
     * run before the menu has been created, or this is still null.
     */
    private MenuItem editMenuItem;
    /**
     * 群ID
     */
    private long peerId;
    // false 代表非编辑可删除状态
    private boolean isEditStatus = false;
    // 待确认删除位置
    private int pendingDeletePosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_admin_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group id defaults to 0 when the intent lacks the extra; a restored bundle that holds
        // key_peerid takes precedence over the intent value.
        peerId = getIntent().getLongExtra("key_peerid", 0L);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("key_peerid")) {
                peerId = savedInstanceState.getLong("key_peerid");
            }
        }

        // The check is needed because greenrobot EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setupToolbar();
        setToolbarTitle(getString(R.string.group_manager), false);

        // Order matters: initViews finds adminRecycler, which initRecyclerView needs, and
        // loadAdminList's callbacks use the adapter that initRecyclerView creates.
        initViews();

        initRecyclerView();

        loadAdminList();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        addAdminLayout = (LinearLayout) findViewById(R.id.add_admin_layout);
        addImage = (ImageView) findViewById(R.id.add_img);
        addText = (TextView) findViewById(R.id.add_text);
        // After an admin is added on that screen, the GROUP_ADD_ADMIN_SUCCESS event reloads this
        // list; in edit mode the layout is disabled so it takes no clicks.
        addAdminLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.d(TAG, "on click into group add manager activity");
                ChatUiHelper.openGroupAddManager(GroupAdminListActivity.this, peerId);
            }
        });

        adminRecycler = (RecyclerView) findViewById(R.id.admin_recy);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        // The loading state stays until a load callback calls updateEmptyView.
        emptyView.showLoading();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // The activity is passed twice, as context and as ItemDeleteListener, so adapter delete
        // taps arrive in onItemDelete with the row position.
        adminAdapter = new AdminDeleteAdapter(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adminRecycler.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adminRecycler.setAdapter(adminAdapter);
        adminRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 根据条件状态更新ErrorView
     */
    private void updateEmptyView() {
        // Zero rows shows the "no admin" empty state; any row hides the empty view so the list is
        // visible.
        if (adminAdapter.getItemCount() <= 0) {
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_group_no_admin);
        } else {
            emptyView.hide();
        }
    }

    /**
     * 加载管理员列表
     */
    private void loadAdminList() {
        // If the group is not in GroupManager, no task starts and nothing is loaded.
        GroupEntity group = GroupManager.getInstance().getGroup(peerId);
        if (group != null) {
            // A new list is built from the member list, so the task iterates its own list rather
            // than the group's.
            List<GroupMemberEntity> groupMemberList = new ArrayList<>(group.getMemberList());
            ContextTask task = new ContextTask<>(this);
            // The work receives the list passed to execute, makes blocking HTTP calls through
            // requestMemberInfo, and returns the pairs it collected; it checks for cancellation
            // between steps and returns an empty list when cancelled.
            task.setWork(new AsyncWork<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>>() {
                @Override
                public List<Pair<GroupMemberEntity, ContactEntity>> call(TaskController<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>> controller, List<GroupMemberEntity> arg) {
                    Debugger.d(TAG, "load admin list data");
                    if (arg == null || arg.isEmpty()) {
                        return new ArrayList<>();
                    }
                    List<Pair<GroupMemberEntity, ContactEntity>> friendInfoList = new ArrayList<>();
                    List<Long> userIds = new ArrayList<>();

                    // Maps each admin's peer id to its member record, so that each returned
                    // profile can be paired with its member in collectMember; profiles whose id is
                    // not in this map are dropped.
                    LongSparseArray<GroupMemberEntity> userIdAndRole = new LongSparseArray<>();
                    if (controller.isCancelled()) {
                        return new ArrayList<>();
                    }
                    for (GroupMemberEntity member : arg) {
                        // 2 为管理员角色
                        if (member.getGroupRole() == 2) {
                            userIds.add(member.getPeerId());

                            userIdAndRole.put(member.getPeerId(), member);

                            if (controller.isCancelled()) {
                                return new ArrayList<>();
                            }
                            // 每满20个用户请求一次
                            if (userIds.size() >= 20) {
                                ItemListResponse response = requestMemberInfo(userIds);
                                if (response != null && response.success) {
                                    processMemberInfo(response, userIdAndRole, friendInfoList);
                                }
                                userIds.clear();
                            }
                        }
                    }
                    if (userIds.size() > 0) {
                        ItemListResponse response = requestMemberInfo(userIds);
                        if (response != null && response.success) {
                            processMemberInfo(response, userIdAndRole, friendInfoList);
                        }
                        userIds.clear();
                    }
                    // A cancellation during the last batch still returns an empty list, not the
                    // partial result.
                    return controller.isCancelled() ? new ArrayList<>() : friendInfoList;
                }
            });
            task.setResultCallback(new ResultCallback<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>>() {
                @Override
                public void onResult(int code, List<Pair<GroupMemberEntity, ContactEntity>> result, List<GroupMemberEntity> arg) {
                    // Skips view updates once the activity is finishing, since the task may
                    // complete after the user has left.
                    if (!isFinishing()) {
                        Debugger.d(TAG, "load admin list data success friendInfos size:" + result.size());
                        // The result replaces all rows, which is why a reload after adding an
                        // admin shows the full list again.
                        adminAdapter.setItems(result);
                        updateEmptyView();
                    }
                }
            });
            task.setErrorCallback(new ErrorCallback<List<GroupMemberEntity>>() {
                @Override
                public void onError(int code, Exception ex, List<GroupMemberEntity> arg) {
                    // On error the adapter keeps its previous rows; updateEmptyView only replaces
                    // the loading state with either the list or the empty message.
                    if (!isFinishing()) {
                        Debugger.w(TAG, "load admin list data fail");
                        updateEmptyView();
                    }
                }
            });
            task.execute(groupMemberList);
            if (adminAdapter.getItemCount() < 0) {
                emptyView.showLoading();
            }
        }
    }

    /**
     * Only the creator sees the add entry and the edit item: a group not found in GroupManager, or
     * any other user, gets both hidden.
     */
    private void updateMenuVisibility() {
        GroupEntity group = GroupManager.getInstance().getGroup(peerId);
        if (group == null || group.getCreatorId() != IMLoginManager.getInstance().getPeerId()) {
            addAdminLayout.setVisibility(View.GONE);
            editMenuItem.setVisible(false);
            return;
        }
        editMenuItem.setVisible(true);
        addAdminLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being duplicated if the menu is built again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_release, menu);
        editMenuItem = menu.findItem(R.id.menu_release);
        editMenuItem.setTitle(getString(R.string.message_edit_of_system));
        updateMenuVisibility();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; the edit item flips isEditStatus and syncs the title, the add
        // entry and the adapter's delete mode with it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_release) {
            // 如果点击前处于编辑状态，则点完之后处于非编辑状态
            if (isEditStatus) {
                isEditStatus = false;
                editMenuItem.setTitle(getString(R.string.message_edit_of_system));
                addImage.setEnabled(true);
                addText.setEnabled(true);
                addAdminLayout.setEnabled(true);
            } else {
                // 如果点击前处于非编辑状态，则点完之后处于编辑状态
                isEditStatus = true;
                editMenuItem.setTitle(getString(R.string.common_done));
                addImage.setEnabled(false);
                addText.setEnabled(false);
                addAdminLayout.setEnabled(false);
            }
            Debugger.d(TAG, "on click admin actionBar right button mIsEditStatus:" + isEditStatus);
            adminAdapter.setDeleteMode(isEditStatus);
        }
        // Returns true for every item, including ids not handled here.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering group events to a destroyed activity.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 请求用户信息
     *
     * @param userIds 用户id集合
     */
    private ItemListResponse requestMemberInfo(List<Long> userIds) {
        // Without a network it returns null, and the caller skips that batch without retrying.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return null;
        }
        Debugger.d(TAG, "start req findGroupMemberInfo");

        HttpApi httpApi = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
        Map<String, Object> httpHeads = new HashMap<>();
        // The headers carry the login token and the "user"/"find_userBaseInfoList" pair that
        // selects the server method.
        httpHeads.put("ticket", IMLoginManager.getInstance().getToken());
        httpHeads.put("_s", "user");
        httpHeads.put("_m", "find_userBaseInfoList");
        httpHeads.put("type", "w");
        httpHeads.put("device", "android");
        httpHeads.put("vercode", IMLoginManager.getInstance().getThirdLoginType());

        Map<String, Object> httpParams = new HashMap<>();
        // The ids are serialized to JSON at once into the single form field "data", so the caller
        // can clear its list after this call returns.
        httpParams.put("userIds", userIds);

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("data", JsonParser.toJson(httpParams));

        FormBody formBody = formBuilder.build();
        Call<ResponseBody> call;
        int retryCount = 0;
        // retryCount goes 1, 2, 3, 4 and the loop exits after the fourth pass, so there are at
        // most four attempts with no delay. A non-successful HTTP status and any exception both
        // lead to another attempt; the first successful response is parsed and returned.
        do {
            retryCount++;
            call = httpApi.postBody("https://api.service.example/api/w/invoke.htm", httpHeads, formBody);
            try {
                Response<ResponseBody> result = call.execute();
                if (result.isSuccessful()) {
                    Debugger.d(TAG, "start req findGroupMemberInfo success");
                    return JsonParser.parseResult(new String(result.body().bytes(), Charset.defaultCharset()), ItemListResponse.class);
                }
            } catch (IOException e) {
                Debugger.e(TAG, "findGroupMemberInfo e:" + e.getMessage());
            } catch (Exception e) {
                Debugger.e(TAG, "findGroupMemberInfo e:" + e.getMessage());
            }
        } while (retryCount <= 3);
        return null;
    }

    /**
     * 处理请求的用户信息
     *
     * @param response   response
     * @param friendInfo 处理集合
     */
    private List<Pair<GroupMemberEntity, ContactEntity>> processMemberInfo(ItemListResponse response, LongSparseArray<GroupMemberEntity> userIdAndRole, List<Pair<GroupMemberEntity, ContactEntity>> friendInfo) {
        // The profiles are added to the caller's friendInfo list; the returned list is a new empty
        // one on every path.
        if (response.items == null || response.items.isEmpty()) {
            return new ArrayList<>();
        }
        List<ContactEntity> contacts = new ArrayList<>();
        for (ContactEntity entity : response.items) {
            if (entity != null) {
                collectMember(entity, userIdAndRole, contacts, friendInfo);
            }
        }
        // All contacts merged from one batch are saved to the database in one call.
        if (!contacts.isEmpty()) {
            IMProxy.getInstance().getIMService().getDbManager().saveFriends(contacts);
        }
        return new ArrayList<>();
    }

    /**
     * 收集联系人信息，便于保存
     */
    private void collectMember(ContactEntity entity, LongSparseArray<GroupMemberEntity> userIdAndRole, List<ContactEntity> contacts, List<Pair<GroupMemberEntity, ContactEntity>> friendInfo) {
        if (entity != null) {
            // A profile whose id was not among the requested admins is skipped.
            final GroupMemberEntity memberEntity = userIdAndRole.get(entity.getPeerId());
            if (memberEntity != null) {
                if (contacts == null) {
                    contacts = new ArrayList<>();
                }
                ContactEntity contact = null;
                // There are three cases. If the id is in the cached user map, the cached object
                // takes the fetched fields and gets friend type 0 and status 0; if the cached
                // value is null, the fetched entity is used instead. Otherwise a database row is
                // updated, or if none exists the fetched entity itself is used, with friend type 1
                // and status 1.
                Map<Long, ContactEntity> contactMap = IMProxy.getInstance().getMsgService().getUserMap();
                if (contactMap.containsKey(entity.getPeerId())) {
                    ContactEntity tmp = contactMap.get(entity.getPeerId());
                    if (tmp == null) {
                        tmp = entity;
                    } else {
                        tmp.setAvatar(entity.getAvatar());
                        tmp.setLeId(entity.getLeId());
                        tmp.setMainName(entity.getMainName());
                        tmp.setRealName(entity.getRealName());
                    }
                    tmp.setSex(entity.getSex());
                    tmp.setIsSync(1);
                    tmp.setFriendType(0);
                    tmp.setStatus(0);
                    contacts.add(tmp);
                    // Pinyin is recomputed here because the names may have just changed, and the
                    // map entry is replaced so other users of the map see the merged contact.
                    PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(tmp), tmp.getPinyinElement());
                    contactMap.put(tmp.getPeerId(), tmp);
                    contact = tmp;
                } else {
                    ContactEntity tmp = IMProxy.getInstance().getIMService().getDbManager().getFriendByPeerId(entity.getPeerId());
                    if (tmp != null) {
                        tmp.setIsSync(1);
                        tmp.setAvatar(entity.getAvatar());
                        tmp.setLeId(entity.getLeId());
                        tmp.setMainName(entity.getMainName());
                        tmp.setSex(entity.getSex());
                        tmp.setRealName(entity.getRealName());
                        tmp.setFriendType(1);
                        tmp.setStatus(1);
                        tmp.setIsSync(1);
                        contacts.add(tmp);
                        contact = tmp;
                    } else {
                        entity.setFriendType(1);
                        entity.setStatus(1);
                        entity.setIsSync(1);
                        contacts.add(entity);
                        contact = entity;
                    }
                }
                // The database and fresh-entity branches only fill pinyin when it is empty; the
                // cached-map branch has already set it above.
                if (TextUtils.isEmpty(contact.getPinyinElement().pinyin)) {
                    PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(contact), contact.getPinyinElement());
                }
                Debugger.d(TAG, "change friendInfo:" + contact.toString());
                // The pair links the member record from userIdAndRole to the merged contact, and
                // becomes one adapter row.
                friendInfo.add(new Pair<>(memberEntity, contact));
            }
        }
    }
    //-------------------------------以下为事件通信----------------------------------//
    public void onEventMainThread(GroupEvent groupEvent) {
        switch (groupEvent.getResult()) {
            case GROUP_ADD_ADMIN_SUCCESS:
                // Reloads from GroupManager so the new admin appears.
                loadAdminList();
                break;
            case GROUP_DELETE_ADMIN_SUCCESS:
                Debugger.d(TAG, "delete admin success");
                // Dialog 1 is the progress dialog that onItemDelete showed before sending the
                // request.
                dismissDialog(1);
                if (adminAdapter != null) {
                    // Removes the row recorded when the delete was sent, then clears the marker so
                    // a later event cannot remove it again.
                    adminAdapter.removeItem(pendingDeletePosition);
                    pendingDeletePosition = -1;
                }
                updateEmptyView();
                ToastUtils.makeText(this, getString(R.string.common_delete_success), Toast.LENGTH_SHORT).show();
                break;
            case GROUP_DELETE_ADMIN_FAIL:
                Debugger.d(TAG, "delete admin fail");
                dismissDialog(1);
                // On failure no row is removed; only the marker is cleared and a toast shown.
                pendingDeletePosition = -1;
                ToastUtils.makeText(this, getString(R.string.common_delete_fail), Toast.LENGTH_SHORT).show();
            default:
                break;
        }
    }

    @Override
    public void onItemDelete(int position) {
        // When offline the delete is not sent and no progress dialog is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        if (adminAdapter != null) {
            Pair<GroupMemberEntity, ContactEntity> itemPair = adminAdapter.getItem(position);
            if (itemPair != null) {
                Debugger.d(TAG, "on click delete FriendInfo id:" + itemPair.second.getPeerId());
                showDialog(1);
                // The current user is sent as the operator along with their display name from the
                // login info.
                long operator = IMLoginManager.getInstance().getPeerId();
                String operatorRealName = IMLoginManager.getInstance().getLoginInfo().getName();
                // One ItemRef describes the admin to remove: msgId holds the admin's peer id and
                // body their real name.
                LetalkMessages.ItemRef itemRef = new LetalkMessages.ItemRef();
                itemRef.msgId = itemPair.second.getPeerId();
                itemRef.body = itemPair.second.getRealName();
                LetalkMessages.ItemRef[] items = new LetalkMessages.ItemRef[1];
                items[0] = itemRef;
                // Only one pending position is held, and it is stored before the request so the
                // GroupEvent handler knows which row to remove; starting another delete before the
                // result arrives replaces it.
                pendingDeletePosition = position;
                GroupManager.getInstance().deleteAdmins(operator, operatorRealName, peerId, items);
            }
        }
    }
}
