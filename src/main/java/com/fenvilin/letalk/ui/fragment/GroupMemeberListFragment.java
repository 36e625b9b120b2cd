/*
 * Shows the members of one group inside GroupInfoAboutActivity, fetching each member's user
 * profile from the server in batches of twenty and pairing it with that member's GroupMember
 * record for a GroupMemberAdapter2 list. If any batch fails, the whole list is rebuilt from a
 * per-group cache file in the app cache directory, which a fully successful load rewrites. Loading
 * starts in onCreateOptionsMenu through loadMemberList, which needs the views found by initViews
 * in onViewCreated and the host activity stored by onAttach. The group creator can remove members
 * by long-pressing one row, or by entering select mode from a popup menu and pressing the bottom
 * delete button. Both paths go through a confirm dialog and the group manager, and the outcome
 * comes back as a GroupChangeEvent on the EventBus.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.DB.entity.FriendInfo;
import com.fenvilin.letalk.DB.entity.GroupMember;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.BackgroundLoader;
import com.fenvilin.letalk.async.ContextAsyncTask;
import com.fenvilin.letalk.async.ErrorCallback;
import com.fenvilin.letalk.async.LoaderController;
import com.fenvilin.letalk.async.ProgressCallback;
import com.fenvilin.letalk.async.SuccessCallback;
import com.fenvilin.letalk.config.ApiConstants;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.HttpClient;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.UserInfoListResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.GroupChangeEvent;
import com.fenvilin.letalk.imservice.manager.AccountSession;
import com.fenvilin.letalk.ui.activity.GroupInfoAboutActivity;
import com.fenvilin.letalk.ui.adapter.GroupMemberAdapter2;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.ChatNavigator;
import com.fenvilin.letalk.utils.GroupNameUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.pinyin.PinyinUtils;
import com.fenvilin.libs.AlertDialog;
import com.fenvilin.libs.DialogAnimation;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.utils.DensityUtils;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment for the group member screen; it is also the list's long-click listener, which offers
 * single-member removal to the group creator.
 */
public class GroupMemeberListFragment extends BaseFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Set in onAttach only when the host is a GroupInfoAboutActivity; if it stays null,
     * loadMemberList finishes the activity instead of loading.
     */
    private GroupInfoAboutActivity groupActivity;
    private View rootView;
    private FrameLayout progressView;
    private SwipeRefreshLoadLayout refreshLayout;
    private ListView listView;
    /**
     * 和列表的空界面布局一致，当列表没有数据的时候显示
     */
    private FrameLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    /**
     * Inflated in initViews and added as a list footer, then hidden straight away.
     */
    private View footerView;
    private SpinKitView loadingSpinner;
    private TextView loadingText;
    /**
     * 搜索框
     */
    private SearchEditText searchEdit;
    /**
     * 取消搜索
     */
    private TextView cancelSearchView;
    /**
     * Created in loadMemberList; enterSelectMode, refreshEmptyState, deleteSelectedMembers and the
     * long-click handler all read it, so they depend on loading having been started.
     */
    private GroupMemberAdapter2 memberAdapter;
    /**
     * Built once by showMemberMenu during onViewCreated and shown or hidden from the menu item in
     * onOptionsItemSelected.
     */
    private PopupWindow memberMenuPopup;
    /**
     * Read from the intent extra "select_group_member_key" or from saved state. When true,
     * long-press removal is consumed without action, both menu items are hidden and the login user
     * is dropped from the loaded list.
     */
    private boolean selectOnly = false;
    /**
     * True while the adapter shows its delete selection. It starts true when the intent's
     * GROUP_INFO_TYPE is 6, and onSuccess then enters select mode once the list has loaded.
     */
    private boolean selectMode = false;
    /**
     * 当前登录账号Id
     */
    private long currentUserId;
    /**
     * Menu item that opens the member popup; visible only outside select mode.
     */
    private MenuItem menuItem;
    /**
     * Menu item that leaves select mode; visible only inside it.
     */
    private MenuItem cancelMenuItem;
    /**
     * 底部的删除布局
     */
    private LinearLayout deleteLayout;
    /**
     * 删除按钮
     */
    private TextView deleteButton;
    /**
     * 加载群成员的异步任务
     */
    private ContextAsyncTask loadTask;
    /**
     * Replaced on each call to showDeleteMemberDialog; the button listeners read this field, so
     * they act on the dialog created last.
     */
    private AlertDialog confirmDialog;

    /**
     * Looks up all views from rootView, so it must run after onCreateView has inflated the layout.
     */
    private void initViews() {
        progressView = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        refreshLayout = (SwipeRefreshLoadLayout) rootView.findViewById(R.id.srl_view);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_list_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv_list_empty_title);
        // Inflated with no parent, so the footer's root layout params are not applied until the
        // list adds it.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        loadingSpinner = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        rootView.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        searchEdit = (SearchEditText) rootView.findViewById(R.id.filter_edit);
        cancelSearchView = (TextView) rootView.findViewById(R.id.tv_cancel);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.clearFocus();
        // Search stays disabled until the load task's success callback enables it, so no filter
        // runs on an empty adapter.
        searchEdit.setEnabled(false);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedMembers();
            }
        });
        // Long presses go to onItemLongClick; item clicks are handed to the adapter later in
        // loadMemberList.
        listView.setOnItemLongClickListener(this);
    }

    /**
     * 移除群成员前的确认框
     */
    private void showDeleteMemberDialog(Context ctx, boolean single, String title, final Set<FriendInfo> infoSet) {
        // A null or empty set shows no dialog and removes nobody.
        if (infoSet == null || infoSet.isEmpty()) {
            return;
        }
        //提供删除弹出框
        confirmDialog = new AlertDialog(getActivity(), R.style.LeTalk_Dialog);
        // Only the single-member path from a long press gets a title; the multi-select path passes
        // a message that already lists the names.
        if (single) {
            confirmDialog.withTitle("删除群成员");
        } else {
            confirmDialog.withTitle(null);
        }
        // Dialog styling and the two button labels: cancel on the first button, confirm on the
        // second.
        confirmDialog.withTitleColor(R.color.color_ff333333).withDividerColor("#00000000")
                .withMessage(title).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                .isCancelableOnTouchOutside(true).withDuration(700).withEffect(DialogAnimation.Slidetop)
                .withButton1Text(getString(R.string.tt_cancel)).withButton2Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal request is sent only while the fragment is attached, because it
                // reaches the IM service through groupActivity. The result arrives later as a
                // GroupChangeEvent handled in onEventMainThread.
                if (isAdded()) {
                    groupActivity.getImService().getGroupManager()
                            .removeGroupMembers(infoSet, groupActivity.getGroupEntity().getPeerId());
                    confirmDialog.dismiss();
                }
                // The dialog is closed whether or not the request was sent.
                confirmDialog.dismiss();
            }
        }).show();
    }

    /**
     * 生成最终的结果
     */
    private void collectMemberPair(FriendInfo friendInfo, Map<Long, GroupMember> memberMap, List<FriendInfo> friendInfos,
                                   List<Pair<GroupMember, FriendInfo>> result) {
        // Turns one FriendInfo from the server or the cache into a (GroupMember, FriendInfo) pair
        // appended to result, and adds the chosen FriendInfo to friendInfos for saving. An info
        // whose peer id has no entry in memberMap, such as a user not yet requested, is dropped
        // without adding anything.
        if (friendInfo == null) return;
        GroupMember member = memberMap.get(friendInfo.getPeerId());
        if (member == null) return;
        // A null list is replaced by a new local one, so the caller would not see the additions;
        // every caller in this class passes a list.
        if (friendInfos == null) friendInfos = new ArrayList<>();
        // The contact manager's friend map decides the case: if the peer is a key there, that
        // entry is refreshed in place and put back; otherwise the local friend DAO record is used,
        // or the incoming object itself.
        Map<Long, FriendInfo> friendMap = IMServiceManager.getInstance().getContactManager().getFriendMap();
        FriendInfo friendInfo1;
        if (friendMap.containsKey(friendInfo.getPeerId())) {
            friendInfo1 = friendMap.get(friendInfo.getPeerId());
            // A key that maps to null falls back to the incoming object, which then gets the same
            // sex, sync, type and status values below.
            if (friendInfo1 == null) {
                friendInfo1 = friendInfo;
            } else {
                friendInfo1.setAvatar(friendInfo.getAvatar());
                friendInfo1.setLeId(friendInfo.getLeId());
                friendInfo1.setMainName(friendInfo.getMainName());
                friendInfo1.setRealName(friendInfo.getRealName());
            }
            // Set in both friend-map cases; these entries get friend type 0 and status 0, unlike
            // the non-map cases below, which get 1 and 1.
            friendInfo1.setSex(friendInfo.getSex());
            friendInfo1.setIsSync(1);//同步成功
            friendInfo1.setFriendType(0);
            friendInfo1.setStatus(0);
            friendInfos.add(friendInfo1);
            // Fills the info's pinyin element from its display name, as given by
            // GroupNameUtils.getFriendName.
            PinyinUtils.getPinyin(GroupNameUtils.getFriendName(friendInfo1), friendInfo1.getPinyinElement());
            friendMap.put(friendInfo1.getPeerId(), friendInfo1);
        } else {
            // Not in the friend map: the stored record for this peer, if any, is updated with the
            // new avatar, id and names and kept as the paired object.
            friendInfo1 = IMServiceManager.getInstance().getImService().getFriendDao().getFriend(friendInfo.getPeerId());
            if (friendInfo1 != null) {//已经不在好友列表中
                friendInfo1.setIsSync(1);//同步成功
                friendInfo1.setAvatar(friendInfo.getAvatar());
                friendInfo1.setLeId(friendInfo.getLeId());
                friendInfo1.setMainName(friendInfo.getMainName());
                friendInfo1.setSex(friendInfo.getSex());
                friendInfo1.setRealName(friendInfo.getRealName());
                friendInfo1.setFriendType(1);//陌生人
                friendInfo1.setStatus(1);
                friendInfo1.setIsSync(1);//同步成功
                friendInfos.add(friendInfo1);
            } else {
                // No stored record: the incoming object itself becomes the paired info.
                friendInfo.setFriendType(1);//陌生人
                friendInfo.setStatus(1);
                friendInfo.setIsSync(1);//同步成功
                friendInfos.add(friendInfo);
                friendInfo1 = friendInfo;
            }
        }
        // The pair always holds the member from memberMap and whichever FriendInfo object was
        // chosen above.
        Pair<GroupMember, FriendInfo> pair = new Pair<>(member, friendInfo1);
        result.add(pair);
    }

    /**
     * Reloads the whole list from the group manager's member pairs, not from the event, when the
     * event is for this group, its change list is non-empty and its change type is 0 or 1; any
     * other case leaves the list untouched.
     */
    private void handleMemberChange(GroupChangeEvent event) {
        long sessionId = event.getGroupEntity().getPeerId();
        groupActivity.getImService().getLoginManager().getLoginId();
        //群ID是相等的
        if (sessionId == groupActivity.getGroupEntity().getPeerId()) {
            List<Long> userIdList = event.getChangeList();
            if (userIdList != null && userIdList.size() > 0) {
                switch (event.getChangeType()) {
                    case 0:
                    case 1:
                        // The manager may return null; the title then shows a count of 0 and the
                        // adapter receives null.
                        List<Pair<GroupMember, FriendInfo>> result = groupActivity.getImService().getGroupManager()
                                .getMemberPairs(sessionId);
                        groupActivity.setTitle(
                                getResources().getString(R.string.group_member, result == null ? 0 : result.size()));
                        memberAdapter.setMemberList(result);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 缓存群成员列表
     */
    private void cacheMemberList(List<Pair<GroupMember, FriendInfo>> result) {
        // Writes the members' infos to "<cacheDir>/<group peer id>.txt", one JSON array per line
        // with at most 20 entries each. For example, 45 infos give lines of 20, 20 and 5. The last
        // chunk has no trailing newline, which still works because the cache reader in
        // loadMemberList reads until an empty line or end of file.
        long sessionId = groupActivity.getGroupEntity().getPeerId();
        List<FriendInfo> friendInfoList = new ArrayList<>();
        // The file is keyed by group peer id, the same name the cache reader in loadInBackground
        // builds.
        File cacheFile = new File(getContext().getCacheDir(), sessionId + ".txt");
        BufferedSink sink = null;
        try {
            // Okio.sink(File) truncates an existing file, so each successful load replaces the
            // previous cache.
            sink = Okio.buffer(Okio.sink(cacheFile));
            for (Pair<GroupMember, FriendInfo> pair : result) {
                // Pairs without a FriendInfo are not cached.
                if (pair.second != null) {
                    friendInfoList.add(pair.second);
                    // Flushing every 20 entries ends each chunk with a newline, so the reader can
                    // parse one line at a time.
                    if (friendInfoList.size() >= 20) {
                        String json = JsonUtils.toJson(friendInfoList);
                        BufferedSink sink1 = sink.writeUtf8(json);
                        sink1.writeUtf8("\n");
                        sink1.flush();
                        friendInfoList.clear();
                    }
                }
            }
            if (friendInfoList.size() > 0) {
                sink.writeUtf8(JsonUtils.toJson(friendInfoList))
                        .flush();
            }
        } catch (IOException e) {
            // A write failure is only logged and may leave a partial file, which the reader parses
            // line by line.
            e.printStackTrace();
        } finally {
            try {
                if (sink != null) {
                    sink.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 从服务器读取用户信息
     */
    private UserInfoListResponse fetchUserInfos(List<Long> userIds) {
        // Posts the batch of user ids to the IM API and parses the reply into a
        // UserInfoListResponse; it blocks, so it is called only from the load task's background
        // thread. No network means an immediate null, which the caller treats as a failed batch.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            return null;
        }
        ApiService apiService = HttpClient.getInstance().retrofit.create(ApiService.class);
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("ticket", AccountSession.getInstance().getTicket());
        queryParams.put("_s", "user");
        queryParams.put("_m", "find_userBaseInfoList");
        queryParams.put("type", "w");
        queryParams.put("device", "android");
        queryParams.put("vercode", AccountSession.getInstance().getVerCode());
        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("userIds", userIds);
        FormBody.Builder builder = new FormBody.Builder();
        // The ids go in a single form field "data" holding the JSON object {"userIds": [...]}.
        builder.add("data", JsonUtils.toJson(dataParams));

        FormBody body = builder.build();
        int retryCount = 0;
        // Up to four attempts: retryCount is raised before each call and the loop breaks once it
        // passes 3 after a failed attempt, so attempts 1 to 4 run and then null is returned.
        do {
            retryCount++;
            // A fresh Call is made on each attempt because a Retrofit Call can be executed only
            // once.
            Call<ResponseBody> call = apiService.post(ApiConstants.IM_API_URL, queryParams, body);
            try {
                Response<ResponseBody> response = call.execute();
                // A non-2xx response is not parsed and counts as a failed attempt.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // The body is decoded with the platform default charset before JSON parsing.
                    String responseJson = new String(responseBody.bytes(), Charset.defaultCharset());
                    return JsonUtils.fromJson(responseJson, UserInfoListResponse.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            if (retryCount > 3) {
                break;
            }
        } while (true);
        return null;
    }


    /**
     * 初始化群成员列表的主菜单
     */
    private void showMemberMenu() {
        // Builds the member popup with add and delete options but does not show it;
        // onOptionsItemSelected shows it and dims the window to 0.7, so every dismiss path here
        // resets the window alpha to 1.0.
        View contentView = View.inflate(getActivity(), R.layout.group_member_menu_dialog, null);
        ImageView arrowUpView = (ImageView) contentView.findViewById(R.id.arrow_up);
        // Multiplies the arrow image by white so it matches the popup background.
        arrowUpView.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), android
                .R.color.white), PorterDuff.Mode.MULTIPLY));
        ((FrameLayout.LayoutParams) arrowUpView.getLayoutParams()).setMargins(0, 0, DensityUtils.dip2px(
                getActivity(), 16.0f), 0);
        // Any touch on the popup content closes it; returning false still lets the add and delete
        // buttons receive their clicks.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Activity.isDestroyed exists only from API 17, so older versions skip that part
                // of the check.
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES
                        .JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    if (memberMenuPopup != null && memberMenuPopup.isShowing()) {
                        memberMenuPopup.dismiss();
                        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                        params.alpha = 1.0f;
                        getActivity().getWindow().setAttributes(params);
                    }
                }
                return false;
            }
        });
        TextView addButton = (TextView) contentView.findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberMenuPopup != null && memberMenuPopup.isShowing()) {
                    memberMenuPopup.dismiss();
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(params);
                }
                // Opens the add-member screen for this group's session key.
                ChatNavigator.startAddGroupMember(getActivity(), groupActivity.getGroupEntity().getSessionKey());
            }
        });
        TextView deleteButton = (TextView) contentView.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberMenuPopup != null && memberMenuPopup.isShowing()) {
                    memberMenuPopup.dismiss();
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(params);
                }
                // Delete does not remove anyone here; it switches the list into multi-select mode.
                enterSelectMode();
            }
        });

        // Only the group creator sees the delete option; everyone else gets only add.
        long userId = IMServiceManager.getInstance().getLoginManager().getLoginId();
        if (groupActivity.getGroupEntity() != null && groupActivity.getGroupEntity().getCreatorId() == userId) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // A focusable popup takes key input, so the back key closes it.
        memberMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT, true);
        memberMenuPopup.setFocusable(true);
        memberMenuPopup.setOutsideTouchable(true);
        // Sets a transparent background so touches outside the popup can close it.
        memberMenuPopup.setBackgroundDrawable(new ColorDrawable(0));
        // Every intercepted touch restores full window alpha; a touch outside the popup also
        // closes it and is consumed.
        memberMenuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES
                        .JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(params);
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        memberMenuPopup.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Restores the window alpha whichever way the popup is closed.
        memberMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        memberMenuPopup.setAnimationStyle(R.style.LeTalk_PopupWindow_Right);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves groupActivity null, and loadMemberList then finishes the activity.
        if (context instanceof GroupInfoAboutActivity) {
            groupActivity = (GroupInfoAboutActivity) context;
        }
    }

    /**
     * Reads selectOnly and selectMode from the launch intent first; values in saved state, if
     * present, override them after recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("select_group_member_key")) {
            selectOnly = intent.getBooleanExtra("select_group_member_key", false);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("select_group_member_key")) {
            selectOnly = savedInstanceState.getBoolean("select_group_member_key", false);
        }
        if (intent != null && intent.hasExtra("GROUP_INFO_TYPE")) {
            // A missing or different GROUP_INFO_TYPE gives -1 or another value, so selectMode
            // starts true only for 6.
            selectMode = intent.getIntExtra("GROUP_INFO_TYPE", -1) == 6;
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            // Saved state stores selectMode under "DATA", matching onSaveInstanceState.
            selectMode = savedInstanceState.getBoolean("DATA", false);
        }
    }

    /**
     * Replaces the host's menu with this screen's items and then loads the list, so each time the
     * menu is created the adapter is rebuilt and any running load task is cancelled and restarted.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_group_member, menu);
        menuItem = menu.findItem(R.id.menu_menu);
        cancelMenuItem = menu.findItem(R.id.menu_cancel);
        loadMemberList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_standard_list5, container, false);
        return rootView;
    }

    /**
     * Unregisters from EventBus and interrupts a running load task so neither calls back into the
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销事件接收者
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    /**
     * Named for EventBus's main-thread delivery. Registration is sticky in loadMemberList, so the
     * latest GroupChangeEvent posted before registration is delivered right away.
     */
    public void onEventMainThread(GroupChangeEvent event) {
        //群信息变化
        switch (event.getEvent()) {
            case CHANGE_GROUP_MEMBER_FAIL:
            case CHANGE_GROUP_MEMBER_TIMEOUT:
                // The failure toast is shown only while the fragment is resumed.
                if (isResumed()) {
                    Toast.makeText(getActivity(), getString(R.string.change_temp_group_failed), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case CHANGE_GROUP_MEMBER_SUCCESS:
                // On success the select mode is left before the list is rebuilt, so the adapter's
                // selection is cleared first.
                exitSelectMode();
                handleMemberChange(event);
                break;
            case GROUP_INFO_REMOVE:
                // When this group is removed, the host activity is closed.
                if (isAdded() && groupActivity.getGroupEntity().getPeerId() == event.getGroupId()) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Long-press removal of a single member. Returns false to let the press fall through and true
     * to consume it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        //只有群主可以移除群成员
        if (groupActivity.getGroupEntity().getCreatorId() != groupActivity.getImService().getLoginManager().getLoginId()) {
            return false;
        }
        // In either select state the press is consumed without action, so it does not compete with
        // the row's selection.
        if (selectOnly || selectMode) {
            return true;
        }
        Pair<GroupMember, FriendInfo> result = (Pair<GroupMember, FriendInfo>) memberAdapter.getItem(position);
        if (result == null) {
            return false;
        }
        if (result.second == null) {
            return false;
        }
        //不能删除自己
        if (result.second.getPeerId() == currentUserId) {
            return false;
        }
        // Single-member path: a one-element set and a titled confirm dialog.
        Set<FriendInfo> infoSet = new HashSet<>(1);
        infoSet.add(result.second);
        showDeleteMemberDialog(getActivity(), true, "确认是否删除群成员？", infoSet);
        return true;
    }

    /**
     * The popup menu item toggles memberMenuPopup, the cancel item leaves select mode, and
     * anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int id = item.getItemId();
        if (id == R.id.menu_menu) {
            if (memberMenuPopup != null && !memberMenuPopup.isShowing()) {
                WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
                // Dims the window while the popup is open; the popup's listeners reset it to 1.0.
                attributes.alpha = 0.7f;
                getActivity().getWindow().setAttributes(attributes);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Anchored under the toolbar with gravity 5, the value of Gravity.RIGHT; this
                    // overload exists from KitKat.
                    memberMenuPopup.showAsDropDown(toolbar, 0, 0, 5);
                } else {
                    try {
                        // Before KitKat the popup is placed at the top right, offset by the status
                        // bar height plus the toolbar height. For example, a 50px status bar and a
                        // 112px toolbar give a y offset of 162.
                        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen",
                                "android");
                        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
                        memberMenuPopup.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, 0, statusBarHeight + toolbar
                                .getHeight());
                    } catch (Exception e) {

                    }
                }
            } else if (memberMenuPopup.isShowing()) {
                WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getActivity().getWindow().setAttributes(attributes);
                memberMenuPopup.dismiss();
            }
        } else if (id == R.id.menu_cancel) {
            // Cancel turns off select mode and restores the normal menu.
            exitSelectMode();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores both flags under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("select_group_member_key", selectOnly);
        outState.putBoolean("DATA", selectMode);
    }

    /**
     * initViews must run before showMemberMenu and before loadMemberList, which use the views it
     * finds.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        showMemberMenu();
    }

    /**
     * 删除选中成员
     */
    private void deleteSelectedMembers() {
        // Builds a confirm message from the selected members' names, joined by "、", and opens the
        // multi-member dialog. With nothing selected it only shows a toast.
        Set<Pair<GroupMember, FriendInfo>> deleteSet = memberAdapter.getSelectedMembers();
        if (deleteSet == null || deleteSet.isEmpty()) {
            Toast.makeText(getActivity(), "请选择您要移除的群成员", Toast.LENGTH_SHORT).show();
            return;
        }
        Set<FriendInfo> infoSet = new HashSet<>();
        StringBuilder namesBuilder = new StringBuilder("");
        for (Pair<GroupMember, FriendInfo> pair : deleteSet) {
            if (pair != null) {
                infoSet.add(pair.second);
                // Each name is followed by "、", so the builder always ends with a trailing
                // separator that the branches below cut off or truncate.
                namesBuilder.append(GroupNameUtils.getMemberName(pair.first, pair.second)).append("、");
            }
        }
        StringBuilder titleBuilder = new StringBuilder("您确定将");
        // One member: the trailing separator is cut off, e.g. "A、" becomes "A", followed by the
        // single-removal string.
        if (infoSet.size() == 1) {
            titleBuilder.append(namesBuilder.substring(0, namesBuilder.length() - 1))
                    .append(getString(R.string.remove_group_one));
        } else {
            // More than 26 characters keeps only the first 26 and adds "..."; otherwise the
            // trailing separator is cut, e.g. "A、B、" (4 characters) becomes "A、B".
            if (namesBuilder.length() > 26) {
                titleBuilder.append(namesBuilder.substring(0, 26)).append("...");
            } else {
                titleBuilder.append(namesBuilder.substring(0, namesBuilder.length() - 1));
            }
            // The multi-removal string is formatted with the number of distinct infos in the set.
            titleBuilder.append(String.format(getString(R.string.remove_group_member), infoSet.size()));
        }
        showDeleteMemberDialog(getActivity(), false, titleBuilder.toString(), infoSet);
    }

    /**
     * 进入删除模式
     */
    private void enterSelectMode() {
        // With an empty adapter it only shows a toast and leaves selectMode unchanged; otherwise
        // it sets the flag, switches the adapter's delete mode, swaps the menu items and shows the
        // bottom delete bar.
        if (memberAdapter.getCount() <= 0) {
            Toast.makeText(getActivity(), "暂无群成员", Toast.LENGTH_SHORT).show();
        } else {
            selectMode = true;
            memberAdapter.setDeleteMode(true);
            refreshMenuItems();
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出删除模式
     */
    private void exitSelectMode() {
        // selectMode must be cleared before refreshMenuItems, which reads it to choose which item
        // to show.
        selectMode = false;
        refreshMenuItems();
        memberAdapter.setDeleteMode(false);
        deleteLayout.setVisibility(View.GONE);
    }

    /**
     * 加载群成员列表
     */
    private void loadMemberList() {
        // Sets up the adapter, title, search, menu visibility and EventBus registration, then
        // starts a background task that fetches member profiles. It stops by finishing the
        // activity when the host, IM service or login manager is missing.
        if (groupActivity == null) {
            getActivity().finish();
            return;
        }
        if (IMServiceManager.getInstance().getImService() == null) {
            getActivity().finish();
            return;
        }
        if (IMServiceManager.getInstance().getLoginManager() == null) {
            getActivity().finish();
            return;
        }
        // Saved for the long-press check that blocks removing yourself.
        currentUserId = groupActivity.getImService().getLoginManager().getLoginId();
        // A new adapter for this group's peer id replaces any earlier one; it also handles row
        // clicks.
        memberAdapter = new GroupMemberAdapter2(getActivity(), groupActivity.getGroupEntity().getPeerId());
        memberAdapter.setSelectOnly(selectOnly);
        listView.setAdapter(memberAdapter);
        listView.setOnItemClickListener(memberAdapter);
        // Hides the keyboard once the list is dragged; returning false leaves normal scrolling and
        // clicks intact.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hideKeyboard(deleteButton);
                        break;
                }
                return false;
            }
        });
        // When the view type is 5 the toolbar shows a fixed title; otherwise the title shows the
        // group entity's member count, with a null list counted as 0.
        if (groupActivity.getViewType() == 5) {
            setToolbarTitle("选择提醒的人");
        } else {
            groupActivity.setTitle(getResources().getString(R.string.group_member, groupActivity.getGroupEntity()
                    .getMemberList() == null ? 0 : groupActivity.getGroupEntity().getMemberList().size()));
        }
        refreshLayout.setVisibility(View.VISIBLE);
        // Load-more is disabled, since the whole list comes from one task.
        refreshLayout.setLoadMore(false);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs only while the fragment is attached and its activity is alive.
                // Empty text restores the full list and hides cancel; other text filters the
                // adapter, and the empty view is refreshed either way.
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES
                        .JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    String searchKey = s.toString();
                    if (TextUtils.isEmpty(searchKey)) {
                        memberAdapter.resetFilter();
                        cancelSearchView.setVisibility(View.GONE);
                    } else {
                        memberAdapter.filter(searchKey);
                        cancelSearchView.setVisibility(View.VISIBLE);
                    }
                    refreshEmptyState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which resets the filter and hides
                // this cancel view.
                hideKeyboard(searchEdit);
                searchEdit.setText("");
                searchEdit.clearFocus();
            }
        });
        // Registered once; the sticky registration delivers any pending GroupChangeEvent at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // A copy, so removing the login member below does not change the group entity's own list.
        List<GroupMember> memberList = groupActivity.getGroupEntity().getMemberList() == null ? null
                : new ArrayList<>(groupActivity.getGroupEntity().getMemberList());
        GroupMember loginMember = null;
        boolean inGroup = false;
        if (memberList != null) {
            // Finds whether the login user is in the group and keeps their record for select-only
            // removal.
            for (GroupMember member : memberList) {
                if (currentUserId == member.getPeerId()) {
                    inGroup = true;
                    loginMember = member;
                    break;
                }
            }
        }
        // 固定群中非群主不能管理成员
        boolean normalUser = true;
        // In a group of type 1, a user who is not the creator gets no member menu.
        if (groupActivity.getGroupEntity() != null && groupActivity.getGroupEntity().getGroupType() == 1) {
            if (groupActivity.getGroupEntity().getCreatorId() != currentUserId) {
                normalUser = false;
            }
        }
        // Both menu items are hidden when the user is not in the group, in select-only mode, or
        // restricted above; otherwise they follow selectMode.
        if (!inGroup || selectOnly || !normalUser) {
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
            if (cancelMenuItem != null) {
                cancelMenuItem.setVisible(false);
            }
        } else {
            refreshMenuItems();
        }
        if (inGroup && selectOnly) {
            // In select-only mode the login user is left out of the list the task loads.
            memberList.remove(loginMember);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh only stops the spinner; it does not reload.
                refreshLayout.setRefreshing(false);
            }
        });
        // A still-running earlier load is cancelled before the new task replaces it.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new ContextAsyncTask<>(getContext());
        // Runs off the main thread on the copied member list passed to execute below and returns
        // the member-profile pairs.
        loadTask.setBackgroundLoader(new BackgroundLoader<List<GroupMember>, List<Pair<GroupMember, FriendInfo>>,
                List<Pair<GroupMember, FriendInfo>>>() {

            @Override
            public List<Pair<GroupMember, FriendInfo>> loadInBackground(LoaderController<List<GroupMember>,
                    List<Pair<GroupMember, FriendInfo>>, List<Pair<GroupMember, FriendInfo>>> controller, List<GroupMember> groupMemberList) throws Exception {
                // No members gives a null result, which onSuccess hands to the adapter as is.
                if (groupMemberList == null || groupMemberList.isEmpty()) {
                    return null;
                }
                List<Pair<GroupMember, FriendInfo>> result = new ArrayList<>();
                List<Long> batchUserIds = new ArrayList<>();
                Map<Long, GroupMember> memberMap = new HashMap<>();
                // Each cancellation check returns an empty list so nothing further is fetched or
                // saved.
                if (controller.isCancelled()) {
                    return new ArrayList<>();
                }
                boolean netSuccess = true;
                // Collects ids and fetches every 20. For example, 45 members lead to fetches after
                // 20 and 40 ids, and the remaining 5 are fetched after the loop.
                for (GroupMember member : groupMemberList) {
                    batchUserIds.add(member.getPeerId());
                    memberMap.put(member.getPeerId(), member);
                    if (controller.isCancelled()) {
                        return new ArrayList<>();
                    }
                    // memberMap keeps every member seen so far, so each batch's users are matched
                    // against all ids requested up to this point.
                    if (batchUserIds.size() >= 20) {
                        UserInfoListResponse listResponse = fetchUserInfos(batchUserIds);
                        if (listResponse != null && listResponse.success) {
                            if (listResponse.userList != null && !listResponse.userList.isEmpty()) {
                                List<FriendInfo> friendInfoList = new ArrayList<>();
                                for (FriendInfo friendInfo : listResponse.userList) {
                                    if (friendInfo == null) {
                                        continue;
                                    }
                                    // Adds matched pairs to the shared result, so it grows across
                                    // batches.
                                    collectMemberPair(friendInfo, memberMap, friendInfoList, result);
                                }
                                if (controller.isCancelled()) {
                                    return new ArrayList<>();
                                }
                                //实时更新显示
                                controller.publishProgress(result);
                                //保存到数据库
                                if (!friendInfoList.isEmpty()) {
                                    // Profiles from this batch are stored through the friend DAO.
                                    IMServiceManager.getInstance().getImService().getFriendDao().saveFriends(friendInfoList);
                                }
                            }
                        } else {
                            // One failed batch marks the whole load as failed, and the result is
                            // later rebuilt from the cache file.
                            netSuccess = false;
                        }
                        batchUserIds.clear();
                    }
                }
                // Fetches the last partial batch of fewer than 20 ids, handled the same way as
                // full batches.
                if (batchUserIds.size() > 0) {
                    UserInfoListResponse listResponse = fetchUserInfos(batchUserIds);
                    if (listResponse != null && listResponse.success) {
                        if (listResponse.userList != null && !listResponse.userList.isEmpty()) {
                            List<FriendInfo> friendInfoList = new ArrayList<>();
                            for (FriendInfo friendInfo : listResponse.userList) {
                                if (friendInfo == null) {
                                    continue;
                                }
                                collectMemberPair(friendInfo, memberMap, friendInfoList, result);
                            }
                            if (controller.isCancelled()) {
                                return new ArrayList<>();
                            }
                            //实时更新显示
                            controller.publishProgress(result);
                            //保存到数据库
                            if (!friendInfoList.isEmpty()) {
                                IMServiceManager.getInstance().getImService().getFriendDao().saveFriends(friendInfoList);
                            }
                        }
                    } else {
                        netSuccess = false;
                    }
                    batchUserIds.clear();
                }
                if (controller.isCancelled()) {
                    return new ArrayList<>();
                }
                // A fully successful load rewrites the cache; otherwise everything fetched is
                // discarded and the list is rebuilt from the cache.
                if (netSuccess) {
                    cacheMemberList(result);
                } else {
                    result.clear();
                    //从网络加载失败，需要从缓存中读取信息
                    List<FriendInfo> friendInfos = new ArrayList<>();
                    long sessionId = groupActivity.getGroupEntity().getPeerId();
                    // Same file name as cacheMemberList writes.
                    File cacheFile = new File(getContext().getCacheDir(), sessionId + ".txt");
                    BufferedSource source = null;
                    try {
                        source = Okio.buffer(Okio.source(cacheFile));
                        String json;
                        List<FriendInfo> fillFriendInfos;
                        do {
                            // readUtf8Line returns null at end of file; both null and an empty
                            // line stop the loop.
                            json = source.readUtf8Line();
                            if (TextUtils.isEmpty(json)) {
                                break;
                            }
                            fillFriendInfos = JsonUtils.fromJsonList(json, FriendInfo
                                    .class);
                            // A line that does not parse is skipped and reading continues with the
                            // next one.
                            if (fillFriendInfos == null) {
                                continue;
                            }
                            for (FriendInfo friendInfo : fillFriendInfos) {
                                // Cached users are matched against the current members, so anyone
                                // no longer in the group is dropped; these infos are not saved to
                                // the DAO.
                                collectMemberPair(friendInfo, memberMap, friendInfos, result);
                            }
                            if (controller.isCancelled()) {
                                return new ArrayList<>();
                            }
                            //实时更新显示
                            controller.publishProgress(result);
                        } while (true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (source != null) {
                            source.close();
                        }
                    }
                }
                // The lookup map is only needed during the load.
                memberMap.clear();
                return result;
            }
        });
        // Runs on completion only if the fragment is still attached and its activity alive. It
        // fills the adapter, enables search, hides the loading overlay and enters select mode if
        // the launch asked for it.
        loadTask.setSuccessCallback(new SuccessCallback<List<GroupMember>, List<Pair<GroupMember, FriendInfo>>>() {
            @Override
            public void onSuccess(int taskId, List<Pair<GroupMember, FriendInfo>> result, List<GroupMember> param) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT <
                        Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) && isAdded()) {
                    memberAdapter.setMemberList(result);
                    searchEdit.setEnabled(true);
                    progressView.setVisibility(View.GONE);
                    if (selectMode) {
                        enterSelectMode();
                    }
                }
            }
        });
        // On a task error only the loading overlay is hidden; the adapter keeps whatever it held.
        loadTask.setErrorCallback(new ErrorCallback<List<GroupMember>>() {
            @Override
            public void onError(int taskId, Exception e, List<GroupMember> param) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT <
                        Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) && isAdded()) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
        loadTask.setProgressCallback(new ProgressCallback<List<Pair<GroupMember, FriendInfo>>>() {
            @Override
            public void onProgress(int taskId, List<Pair<GroupMember, FriendInfo>>... result) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT <
                        Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) && isAdded()) {

                }
            }
        });
        // Id 1 is passed back to each callback as taskId.
        loadTask.setTaskId(1);
        // The task receives the copied member list, already without the login user in select-only
        // mode.
        loadTask.execute(memberList);
    }


    /**
     * 刷新主菜单项
     */
    private void refreshMenuItems() {
        // Switches the visible menu item to match selectMode; entering select mode also closes the
        // popup if it is open. The null checks cover calls made before the options menu has been
        // created.
        if (selectMode) {
            if (cancelMenuItem != null) {
                cancelMenuItem.setVisible(true);
            }
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
            if (memberMenuPopup != null && memberMenuPopup.isShowing()) {
                memberMenuPopup.dismiss();
            }
        } else {
            if (cancelMenuItem != null) {
                cancelMenuItem.setVisible(false);
            }
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }
    }

    /**
     * 刷新界面状态
     */
    private void refreshEmptyState() {
        // Uses the adapter's current count, which reflects any search filter, to swap between the
        // empty view and the list.
        if (memberAdapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.ic_role_empty);
            emptyTitle.setText("暂无群成员");
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }
}
