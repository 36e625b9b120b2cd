/*
 * Lists the current group's members in a searchable list so one can be picked as the new group
 * owner, then starts the ownership transfer. When the view is created, a ContextTask takes the
 * group's member list and asks the server for user info in batches of 20 through fetchFriendInfo.
 * classifyMember sorts each returned contact into creator, admin or other lists, and the ordered
 * pairs go to the adapter. Tapping a member opens a confirm dialog. On confirm, a worker thread
 * loads that user's detail and posts it to TransferHandler, which starts the transfer or posts a
 * failure GroupEvent. onEventMainThread handles the outcomes and closes the activity on success.
 */
package com.fenvilin.letalk.ui.fragment.group;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncWork;
import com.fenvilin.letalk.async.ContextTask;
import com.fenvilin.letalk.async.ErrorCallback;
import com.fenvilin.letalk.async.ProgressCallback;
import com.fenvilin.letalk.async.ResultCallback;
import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.response.ItemListResponse;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.group.GroupInfoAboutActivity;
import com.fenvilin.letalk.ui.adapter.GroupMemberAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effects.DialogAnimation;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc ：选择一个群成员作为群主
 */
public class GroupTransferListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private GroupMemberAdapter adapter;
    private SwipeRefreshLoadLayout refreshLayout;
    /**
     * Kept in a field so a new load in setupAndLoad and onDestroy can cancel a task that is still
     * running.
     */
    private ContextTask loader;
    private LeTalkEmptyView emptyView;
    private FrameLayout progressLayout;
    /**
     * Set in onAttach only when the host is a GroupInfoAboutActivity; setupAndLoad, classifyMember
     * and the event handler dereference it, so the fragment must be attached to that activity.
     */
    private GroupInfoAboutActivity activity;

    /**
     * Copied once in onAttach; it matches owner-change events to this group and is passed to the
     * transfer call.
     */
    private long groupPeerId;
    private View rootView;
    private TextView cancelButton;
    private SearchEditText searchEdit;
    /**
     * Built on the first item click and reused for every later click.
     */
    private DialogBuilder dialog;
    /**
     * Created in onCreate on the main thread, so its messages are handled on the main looper even
     * though sendUserDetailMessage posts them from a worker thread.
     */
    private TransferHandler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null and groupPeerId at 0.
        if (context instanceof GroupInfoAboutActivity) {
            activity = (GroupInfoAboutActivity) context;
            groupPeerId = activity.getGroup().getPeerId();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sticky registration at once delivers the last sticky GroupEvent, so a result posted
        // before this fragment existed is still handled; the check keeps the same instance from
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // Created here rather than in the view callbacks so it exists before any confirm click can
        // reach sendUserDetailMessage.
        handler = new TransferHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept because initViews finds every child through rootView after
        // onViewCreated runs.
        rootView = inflater.inflate(R.layout.fragment_group_transfer_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, since setupAndLoad uses the views it looks up.
        initViews();
        setupAndLoad();
    }

    private void initViews() {
        //列表
        listView = (ListView) rootView.findViewById(android.R.id.list);
        //进度指示器
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        //刷新指示器
        refreshLayout = (SwipeRefreshLoadLayout) rootView.findViewById(R.id.srl_view);
        //空白页
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);

        progressLayout.setVisibility(View.GONE);
        // The search bar is made visible and enabled but starts unfocused.
        rootView.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        searchEdit = (SearchEditText) rootView.findViewById(R.id.filter_edit);
        searchEdit.clearFocus();
        searchEdit.setEnabled(true);
        searchEdit.setVisibility(View.VISIBLE);
    }

    private void setupAndLoad() {
        // 设置适配器
        adapter = new GroupMemberAdapter(getActivity(), activity.getGroup());
        listView.setAdapter(adapter);

        setTitle(getResources().getString(R.string.group_of_select_new_owner));

        // 刷新监听器
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner; nothing is reloaded from here.
                refreshLayout.setRefreshing(false);
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the list still scroll and handle clicks; the keyboard is
                // just closed first.
                hideKeyboard(listView);
                return false;
            }
        });

        progressLayout.setVisibility(View.GONE);

        //群成员点击监听
        listView.setOnItemClickListener(this);

        //显示下拉更新
        refreshLayout.setVisibility(View.VISIBLE);

        //不显示加载更多
        refreshLayout.setLoadMore(false);

        //监听事件
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // isDestroyed only exists from API 17, so older versions skip that check; the
                // guards stop filtering once the fragment is detached or the activity is going
                // away.
                if (isAdded() && null != charSequence
                        && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    // Trimming makes input of only spaces, such as "   ", count as empty, which
                    // resets the filter and hides the cancel button.
                    String s = charSequence.toString().trim();
                    if (TextUtils.isEmpty(s)) {
                        adapter.resetFilter();
                        cancelButton.setVisibility(View.GONE);
                    } else {
                        adapter.filter(s);
                        cancelButton.setVisibility(View.VISIBLE);
                    }
                    // After every filter change the empty page is shown when no member matches.
                    updateEmptyView();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(listView);
                // Clearing the text fires onTextChanged with empty input, which resets the filter
                // and hides this button.
                searchEdit.setText("");
            }
        });


        // An earlier load that is still running is cancelled so two tasks never feed the same
        // adapter.
        if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING) {
            loader.cancel(true);
        }

        loader = new ContextTask<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>>(getContext());

        loader.setWork(new AsyncWork<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>>() {
            @Override
            public List<Pair<GroupMemberEntity, ContactEntity>> call(TaskController<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>> task, List<GroupMemberEntity> list) throws Exception {
                // A null or empty member list makes the work return null, and that null still
                // reaches adapter.setData in the result callback.
                if (list != null && !list.isEmpty()) {
                    //群成员的信息
                    List<Pair<GroupMemberEntity, ContactEntity>> data = new ArrayList<>();

                    List<Pair<GroupMemberEntity, ContactEntity>> creatorList = new ArrayList<>();
                    List<Pair<GroupMemberEntity, ContactEntity>> adminList = new ArrayList<>();

                    // ids and maps hold only the current batch; fetchFriendInfo clears both after
                    // each request, so server items are matched only against members of that
                    // batch.
                    List<Long> ids = new ArrayList<>();
                    Map<Long, GroupMemberEntity> maps = new HashMap<>();
                    if (task.isCancelled()) {
                        // Cancellation yields an empty list rather than null at every checkpoint.
                        return new ArrayList<>();
                    }
                    for (GroupMemberEntity entity : list) {
                        ids.add(entity.getPeerId());
                        maps.put(entity.getPeerId(), entity);

                        if (task.isCancelled()) {
                            return new ArrayList<>();
                        }
                        //分批查找，每次20个
                        if (ids.size() >= 20) {
                            // Example: with 45 members, requests go out at the 20th and 40th
                            // member, and the remaining 5 go in the call after the loop.
                            fetchFriendInfo(task, ids, maps, data, creatorList, adminList);
                        }
                    }
                    if (ids.size() > 0) {
                        fetchFriendInfo(task, ids, maps, data, creatorList, adminList);
                    }
                    if (task.isCancelled()) {
                        return new ArrayList<>();
                    }

                    // The creator goes to the head, then admin pairs are inserted right after it.
                    // With one creator pair the order is creator, admins, then everyone else in
                    // the order the server returned them.
                    if(creatorList.size()>0){
                        data.addAll(0,creatorList);
                    }
                    if(adminList.size()>0){
                        // Worked example: data [m1, m2], creators [c], admins [a1, a2] gives [c,
                        // m1, m2] after the first insert, then admins at index 1 give [c, a1, a2,
                        // m1, m2].
                        data.addAll(creatorList.size(),adminList);
                    }
                    return data;
                }
                return null;
            }
        });

        loader.setResultCallback(new ResultCallback<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>>() {
            @Override
            public void onResult(int id, List<Pair<GroupMemberEntity, ContactEntity>> result, List<GroupMemberEntity> params) {
                if (isAdded() && null != getActivity() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    if (isAdded()) {
                        emptyView.hide();
                        //设置成员
                        adapter.setData(result, false);
                    }
                }
            }
        });

        loader.setErrorCallback(new ErrorCallback<List<GroupMemberEntity>>() {
            @Override
            public void onError(int id, Exception exception, List<GroupMemberEntity> params) {
                if (isAdded() && null != getActivity() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    if (isAdded()) {
                        // A failed load shows the no-members empty page and clears the progress
                        // overlay.
                        emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_group_members);
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        loader.setProgressCallback(new ProgressCallback<List<Pair<GroupMemberEntity, ContactEntity>>>() {
            @Override
            public void onProgress(int id, List<Pair<GroupMemberEntity, ContactEntity>>... progressList) {
                if (isAdded() && null != getActivity() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    if (isAdded()) {
                        // Progress from each batch only hides the keyboard; partial lists are not
                        // shown.
                        hideKeyboard(searchEdit);
                    }
                }
            }
        });

        loader.setMode(1);
        // The group's member list is the single parameter that reaches the work's call method.
        loader.execute(activity.getGroup().getMemberList());

        // 加载成员列表和视图
        emptyView.reset();

        hideKeyboard(searchEdit);
    }

    /**
     * EventBus calls this on the main thread for every GroupEvent, including the sticky one
     * delivered at registration.
     */
    public void onEventMainThread(GroupEvent eventObj) {
        GroupEvent.Result event_result = eventObj.getResult();
        switch (event_result) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
                // The member pairs are re-read from the group manager for this group; this sticky
                // event is left in place.
                List<Pair<GroupMemberEntity, ContactEntity>> list = activity.getImService().getGroupManager().getGroupMemberInfoList(activity.getGroup().getPeerId());
                adapter.setData(list, false);
                hideProgress();
                break;
            case GROUP_OWNER_CHANGE_FAIL:
                // The server's message is shown when present, otherwise the generic
                // transfer-failed text.
                String errorMsg = TextUtils.isEmpty(eventObj.getMessage()) ? getString(R.string.group_manager_transfer_fail) : eventObj.getMessage();
                ToastUtils.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                // Removing the sticky event keeps it from being delivered again when a fragment
                // registers later.
                EventBus.getDefault().removeStickyEvent(eventObj);
                hideProgress();
                break;
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                ToastUtils.makeText(getActivity(), getString(R.string.group_manager_transfer_fail), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().removeStickyEvent(eventObj);
                hideProgress();
                break;
            case GROUP_OWNER_CHANGE_OK:
                // An owner change for another group is ignored, and its sticky event stays.
                if (eventObj.getGroup() != null && eventObj.getGroup().getPeerId() == groupPeerId) {
                    List<Pair<GroupMemberEntity, ContactEntity>> _list = activity.getImService().getGroupManager().getGroupMemberInfoList(activity.getGroup().getPeerId());
                    adapter.setData(_list, false);
                    hideProgress();
                    EventBus.getDefault().removeStickyEvent(eventObj);
                    ToastUtils.makeText(getActivity(), getString(R.string.group_manager_transfer_success), Toast.LENGTH_SHORT).show();
                    StatisticsUtils.reportEvent(getActivity(), "Leke_GroupDetail_transfer_success");
                    // Closing the host activity ends the flow once the transfer succeeded.
                    getActivity().finish();
                }
                break;
            default:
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
     * 更新空白页
     */
    private void updateEmptyView() {
        // A count of 0 covers both a group with no members and a filter that matches no one.
        if (adapter.getCount() <= 0) {
            // 隐藏列表，显示空白页
            refreshLayout.setVisibility(View.GONE);
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_group_members);
        } else {
            // 隐藏空白页，显示列表
            emptyView.hide();
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消任务
        if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING) {
            loader.cancel(true);
        }


        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions not backed by the adapter are ignored.
        if (position < adapter.getCount()) {
            final Object obj = adapter.getItem(position);
            // Only Pair items carry the member and contact needed for the transfer; anything else
            // is ignored.
            if (obj instanceof Pair) {
                final GroupMemberEntity entity = (GroupMemberEntity) ((Pair) obj).first;
                final ContactEntity friend = (ContactEntity) ((Pair) obj).second;
                //弹出对话框
                if (dialog == null) {
                    // Title, message and both listeners are set again on each click, so the reused
                    // dialog always acts on the member just tapped.
                    dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
                }
                // The name shown in the confirm message is derived from both the member entry and
                // its contact.
                String name = UserNameUtils.getGroupDisplayName(entity, friend);
                dialog.setTitle(null).setTitleColor(R.color.color_ff333333)
                        .setBackgroundColor("#00000000")
                        .setMessage(getString(R.string.group_manager_transfer_message, name)).setMessageColor(R.color.color_ff5a5a5a)
                        .setButtonTextColor("#FFFFFF")
                        .setCancelable(true).setDuration(100).setAnimation(DialogAnimation.Fadein)
                        .setNegativeText(getString(R.string.tt_cancel))
                        .setPositiveText(getString(R.string.tt_ok))
                        .setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        }).setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The overlay stays up until a GroupEvent result calls hideProgress.
                        showProgress();
                        //异步获取用户详情
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendUserDetailMessage(friend);
                            }
                        }).start();
                        // The dialog closes at once while the transfer continues in the
                        // background.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Runs on a worker thread. It first tries the user detail stored as JSON at the contact's
     * local path. If the file is absent, unreadable or parses to null, it fetches the detail with
     * syncUserDetail. Either way it posts message 0 to handler. When both sources fail, the bundle
     * is empty, so TransferHandler finds no user and posts the failure event.
     */
    private void sendUserDetailMessage(ContactEntity friend) {
        File file = null;
        // A null contact or an empty path skips the file and goes straight to the network fetch.
        if (null != friend && friend.getLocalPath() != null && !TextUtils.isEmpty(friend.getLocalPath())) {
            file = new File(friend.getLocalPath());
        }
        UserDetail user = null;
        if (file != null && file.exists() && file.isFile()) {
            try {
                // The source is closed in finally even if parsing throws; an IOException is only
                // logged and falls through to the network fetch.
                BufferedSource source = Okio.buffer(Okio.source(file));
                try {
                    String json = source.readUtf8();
                    user = JsonParser.fromJson(json, UserDetail.class);
                } finally {
                    source.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("DATA_USER", user);
            bundle.putSerializable("DATA_FRIEND", friend);
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            UserDetailResponse res = null;
            try {
                // A thrown exception leaves res null and is only logged.
                res = IMContactManager.getInstance().syncUserDetail(friend.getPeerId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            // When no detail came back the bundle stays empty but is still sent, so the UI leaves
            // the progress state through the failure event.
            if (res != null && res.userDetail != null) {
                bundle.putParcelable("DATA_USER", res.userDetail);
                bundle.putSerializable("DATA_FRIEND", friend);
            }
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    }

    /**
     * Posts one batch of ids as a blocking request on the loader's background thread. It makes up
     * to four attempts: count becomes 1 to 4, and the loop ends when count reaches 4. A successful
     * response whose isSuccess is true stops it early, with or without items. An HTTP error,
     * isSuccess false or any exception leads to another attempt. Returned contacts are classified
     * into the caller's lists, progress is published, and the contacts are saved. ids and maps are
     * then cleared so the next batch starts empty.
     */
    private void fetchFriendInfo(TaskController<List<GroupMemberEntity>, List<Pair<GroupMemberEntity, ContactEntity>>, List<Pair<GroupMemberEntity, ContactEntity>>> task,
                                 List<Long> ids, Map<Long, GroupMemberEntity> maps, List<Pair<GroupMemberEntity, ContactEntity>> data,
                                 List<Pair<GroupMemberEntity, ContactEntity>> creatorList,
                                 List<Pair<GroupMemberEntity, ContactEntity>> adminList) {
        //发起网络请求
        HttpApi apiService = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
        HashMap<String, Object> headerParams = new HashMap<>();
        headerParams.put("ticket", IMLoginManager.getInstance().getToken());
        headerParams.put("_s", "user");
        headerParams.put("_m", "find_userBaseInfoList");
        headerParams.put("type", "w");
        headerParams.put("device", "android");
        headerParams.put("vercode", IMLoginManager.getInstance().getVersion2());
        HashMap<String, Object> params = new HashMap<>();
        params.put("userIds", ids);
        FormBody.Builder builder = new FormBody.Builder();
        // The id list is serialized as JSON under the form field "data"; the body is built once
        // and reused for every attempt.
        builder.add("data", JsonParser.toJson(params));
        FormBody formBody = builder.build();
        int count = 0;
        do {
            count++;
            // A Retrofit Call can be executed only once, so each attempt creates a new one.
            Call<ResponseBody> call = apiService.postBody("https://api.service.example/api/w/invoke.htm", headerParams, formBody);
            try {
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // The body is decoded with the platform default charset before parsing.
                    String json = new String(body.bytes(), Charset.defaultCharset());
                    ItemListResponse res = JsonParser.parseResult(json, ItemListResponse.class);
                    if (res.isSuccess) {
                        if (null != res.items && !res.items.isEmpty()) {
                            List<ContactEntity> dbList = new ArrayList<>();
                            for (ContactEntity friend : res.items) {
                                classifyMember(friend, maps, dbList, data, creatorList, adminList);
                            }

                            // A cancellation after classification returns before anything is
                            // published or saved.
                            if (task.isCancelled()) {
                                return;
                            }
                            //返回结果
                            task.publishProgress(data);

                            if (!dbList.isEmpty()) {
                                //保存到数据库
                                IMProxy.getInstance().getIMService().getDbManager().saveFriends(dbList);
                            }
                            break;
                        }
                        break;
                    }
                }
            } catch (IOException e) {
                // Errors are only logged, and the loop tries again until the attempts run out.
                Debugger.e("ChangeListFragment", "getFriendInfoDetail IOException e" + e.getMessage());
            } catch (Exception e) {
                Debugger.e("ChangeListFragment", "getFriendInfoDetail Exception e" + e.getMessage());
            }

        } while (count <= 3);
        // Clearing also runs after all attempts failed, so that batch's members end up absent from
        // the result.
        ids.clear();
        maps.clear();
    }

    /**
     * Turns one server contact into the object placed in the list and saved to the database.
     * Contacts whose peer id is not in the current batch's map are skipped. A contact present in
     * the message service's user map is updated there, marked friendType 0 and status 0, and
     * written back to both user maps. Any other is loaded from cache or database, or the server
     * copy is taken as is, then marked friendType 1 and status 1 and put in the LRU cache.
     */
    private void classifyMember(ContactEntity friend, Map<Long, GroupMemberEntity> maps,
                                List<ContactEntity> dbList,
                                List<Pair<GroupMemberEntity, ContactEntity>> data,
                                List<Pair<GroupMemberEntity, ContactEntity>> creatorList,
                                List<Pair<GroupMemberEntity, ContactEntity>> adminList) {
        if (null != friend) {
            GroupMemberEntity entity = maps.get(friend.getPeerId());
            if (entity != null) {
                if (dbList == null) {
                    dbList = new ArrayList<>();
                }

                Map<Long, ContactEntity> userMap = IMProxy.getInstance().getMsgService().getUserMap();
                ContactEntity item;
                // A key present with a null value falls back to the server's object itself.
                if (userMap.containsKey(friend.getPeerId())) {
                    item = userMap.get(friend.getPeerId());
                    if (item != null) {
                        item.setAvatar(friend.getAvatar());
                        item.setLeId(friend.getLeId());
                        item.setMainName(friend.getMainName());
                        item.setRealName(friend.getRealName());
                    } else {
                        item = friend;
                    }
                    item.setSex(friend.getSex());
                    item.setIsSync(1);
                    item.setFriendType(0);
                    item.setStatus(0);
                    dbList.add(item);

                    // The pinyin is always rebuilt in this branch, from the names just copied in.
                    PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(item), item.getPinyinElement());

                    // Storing the object in both maps gives later lookups the updated contact.
                    userMap.put(item.getPeerId(), item);

                    IMContactManager.getInstance().getUserMap().put(item.getPeerId(), item);
                } else {
                    // Without a cached or stored user, the server's object itself is marked and
                    // used.
                    item = IMProxy.getInstance().getIMService().getFriendManager().getCachedOrDbUser(friend.getPeerId());
                    if (item != null) {
                        item.setIsSync(1);
                        item.setAvatar(friend.getAvatar());
                        item.setLeId(friend.getLeId());
                        item.setMainName(friend.getMainName());
                        item.setSex(friend.getSex());
                        item.setRealName(friend.getRealName());
                        item.setFriendType(1);
                        item.setStatus(1);
                        item.setIsSync(1);
                        dbList.add(item);
                    } else {
                        friend.setFriendType(1);
                        friend.setStatus(1);
                        friend.setIsSync(1);
                        item = friend;
                        dbList.add(item);
                    }
                    // Here the pinyin is only filled in when it is still empty.
                    if (TextUtils.isEmpty(item.getPinyinElement().pinyin)) {
                        PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(item), item.getPinyinElement());

                    }
                    // These contacts go into the LRU user cache, not the main user maps.
                    IMContactManager.getInstance().putLruUser(item.getPeerId(), item);
                }
                // The creator check comes first, so the creator lands in creatorList whatever its
                // role; otherwise role 2 goes to adminList and everyone else to data.
                if (friend.getPeerId() == activity.getGroup().getCreatorId()) {
                    //如果是群主
                    creatorList.add(new Pair<>(entity, item));
                }else if(entity.getGroupRole() == 2){
                    //如果是管理员
                    adminList.add(new Pair<>(entity, item));
                }else {
                    //返回结果
                    data.add(new Pair<>(entity, item));
                }

            }
        }
    }

    /**
     * Holds the fragment through a weak reference so pending messages do not keep a destroyed
     * fragment alive; messages are dropped once it has been collected.
     */
    private static class TransferHandler extends Handler {
        private WeakReference<GroupTransferListFragment> fragmentRef;

        public TransferHandler(GroupTransferListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GroupTransferListFragment fragment = fragmentRef.get();
            if (null != fragment) {
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        ContactEntity friend = (ContactEntity) bundle.getSerializable("DATA_FRIEND");
                        UserDetail user = bundle.getParcelable("DATA_USER");
                        int schoolId = -1;
                        // Only the first entry of nowRoleSchoolList is used, and its long schoolId
                        // is narrowed to int; -1 means no school was found.
                        if (user != null && user.nowRoleSchoolList != null && !user.nowRoleSchoolList.isEmpty()) {
                            schoolId = Long.valueOf(user.nowRoleSchoolList.get(0).schoolId).intValue();
                        }
                        // The transfer needs both a contact and a school. Otherwise a sticky
                        // failure event is posted, and onEventMainThread shows the failure toast
                        // and hides the progress overlay.
                        if (friend != null && schoolId != -1) {
                            GroupManager.getInstance().transferGroupOwner(friend, fragment.groupPeerId, schoolId);
                        } else {
                            EventBus.getDefault().postSticky(new GroupEvent(GroupEvent.Result.GROUP_OWNER_CHANGE_FAIL));
                        }
                        break;
                }
            }
        }
    }
}
