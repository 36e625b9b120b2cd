/*
 * Shows the groups that the logged-in user both created and still belongs to, and sends or
 * forwards a list of chat messages, taken from the hosting activity's intent, to the group the
 * user picks. Setup runs in order: onCreate reads the intent and saved state, onViewCreated
 * registers for sticky group events and builds the views, and initData takes the managers from the
 * IM service and fills the list through refreshList; later group events refresh it again. The
 * adapter has this fragment as its listener and reports a choice through onGroupSelected or
 * onGroupChosen. Each confirms in one shared dialog, then calls forwardToGroup or sendToGroup.
 * Those load the current user's and the group creator's details on a background task, check chat
 * permission with that pair, dispatch every message to the group and close the activity with
 * RESULT_OK.
 */
package com.fenvilin.letalk.ui.fragment.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncWork;
import com.fenvilin.letalk.async.ContextTask;
import com.fenvilin.letalk.async.ProgressCallback;
import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.adapter.GroupChatListAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;
import com.tencent.bugly.crashreport.BuglyLog;

import de.greenrobot.event.EventBus;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.FormBody;
import okhttp3.Request;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 群聊列表展示页面
 */
public class ICreatedGroupListFragment extends BaseFragment implements GroupChatListAdapter.OnGroupClickListener {

    // 群聊列表数据适配器
    private GroupChatListAdapter adapter;
    /**
     * Shown when the filtered list has entries and set to GONE when it is empty, while emptyView
     * takes its place.
     */
    private ListView listView;
    // 空页面
    private LeTalkEmptyView emptyView;

    /**
     * Taken from IMProxy in initData; when it is null the activity is finished, and sendToGroup
     * and forwardToGroup also check it before dispatching.
     */
    private IMService imService;
    /**
     * User info manager from the IM service; refreshList reads the current peer id from it to
     * match group members and creators.
     */
    private IMLoginManager loginManager;

    private String leftTitle;

    /** 消息发送类型 */
    private int sendMsgType = 0;
    /**
     * Messages to send or forward, dispatched in list order. Starts empty, is replaced by the
     * intent extra and then by saved state, and is written back in onSaveInstanceState so a
     * recreated fragment keeps it.
     */
    private ArrayList<? extends ChatMessage> transpondContent = new ArrayList<>();
    /**
     * Stays null when the IM service was unavailable in initData, which turns refreshList into a
     * no-op.
     */
    private GroupManager groupManager;

    /**
     * Restores three values, each first from the activity's intent and then from
     * savedInstanceState. The saved-state check runs second, so a recreated fragment keeps the
     * values it saved even when the intent also carries them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("LEFT_TITLE")) {
            leftTitle = intent.getStringExtra("LEFT_TITLE");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("LEFT_TITLE")) {
            leftTitle = savedInstanceState.getString("LEFT_TITLE");
        }
        if (intent != null && intent.hasExtra("KEY_SEND_MSG_TYPE")) {
            sendMsgType = intent.getIntExtra("KEY_SEND_MSG_TYPE", 0);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_SEND_MSG_TYPE")) {
            sendMsgType = savedInstanceState.getInt("KEY_SEND_MSG_TYPE", 0);
        }
        if (intent != null && intent.hasExtra("KEY_TRANSPOND_CONTENT")) {
            // Unchecked cast: the extra is taken to be an ArrayList of ChatMessage subclasses.
            transpondContent = (ArrayList<? extends ChatMessage>) intent.getSerializableExtra("KEY_TRANSPOND_CONTENT");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_TRANSPOND_CONTENT")) {
            transpondContent = (ArrayList<? extends ChatMessage>) savedInstanceState.getSerializable("KEY_TRANSPOND_CONTENT");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_i_created_group, container, false);
    }

    /**
     * Registers as sticky, so the latest GroupEvent already posted is delivered at once; the
     * matching unregister is in onDestroy.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        EventBus.getDefault().registerSticky(this);
        initViews(rootView);
    }

    /**
     * Order matters here. listView must be found before initData, because initAdapter attaches the
     * adapter to it. The shared dialog is built here, before any click handler can use it.
     */
    private void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(android.R.id.list);
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);
        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        initData();
    }

    /**
     * If the IM service is not available, the hosting activity is finished and no manager or
     * adapter is set, so later refreshes do nothing. Otherwise it wires the managers, creates the
     * adapter, asks GroupManager to load group info and the forbidden list, and switches the
     * per-user settings to the logged-in peer. It then fills the list with the groups already
     * known.
     */
    private void initData() {
        imService = IMProxy.getInstance().getIMService();
        /** 初始化IMService*/
        if (imService == null) {
            if (getActivity() != null)
                getActivity().finish();
        } else {
            groupManager = imService.getGroupManager();
            loginManager = imService.getUserInfoManager();
            initAdapter();
            GroupManager.getInstance().loadGroupInfo(); // 加载私聊和群聊的群信息，获取群信息

            // Settings must be initialised with the application context before switchUser selects
            // the logged-in peer's settings.
            UserSettings.getInstance().init(getActivity().getApplicationContext());
            UserSettings.getInstance().switchUser(IMLoginManager.getInstance().getPeerId());

            GroupManager.getInstance().loadForbiddenList();

            refreshList();
        }
    }

    /**
     * Builds the visible list in two passes. The first keeps groups whose status is not 1 and
     * whose member list contains the current peer id; the second keeps only those created by that
     * peer. Example: with peer id 42, a group created by 42 with 42 among its members is shown.
     * One created by 42 with status 1, or one where 42 is no longer a member, is dropped. An empty
     * outcome shows the empty view instead of the list.
     */
    private void refreshList() {
        if (groupManager != null) {
            // 排序好的群列表
            LinkedList<GroupEntity> lists = groupManager.getSortedGroups();
            // 过滤返回必要显示的群列表
            LinkedList<GroupEntity> result = new LinkedList<>();
            // loginManager is set together with groupManager in initData, so it is available
            // whenever this branch runs.
            long peerId = loginManager.getPeerId();
            if (lists != null) {
                for (GroupEntity groupEntity : lists) {
                    // 跳过状态为1的群
                    if (groupEntity.getGroupStatus() == 1) {
                        continue;
                    }
                    // A null member list leaves isExists false, so that group is skipped.
                    boolean isExists = false;
                    List<GroupMemberEntity> memberList = groupEntity.getMemberList();
                    if (memberList != null) {
                        for (GroupMemberEntity entity : memberList) {
                            if (peerId == entity.getPeerId()) {
                                isExists = true;
                                break;
                            }
                        }
                    }
                    if (isExists) {
                        result.add(groupEntity);
                    }
                }
            }
            // filterByCreator always returns a list, so in practice only the size check decides
            // which view is shown.
            LinkedList<GroupEntity> self_created = filterByCreator(peerId, result);
            if (self_created == null || self_created.size() == 0) {
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.no_group);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.hide();
                listView.setVisibility(View.VISIBLE);
                adapter.setGroups(self_created);
            }
        }
    }

    /**
     * Returns a new list, in input order, of the groups whose creator id equals userId. The input
     * list is left as it is, and an empty input gives an empty result.
     */
    private LinkedList<GroupEntity> filterByCreator(long userId, LinkedList<GroupEntity> lists) {
        LinkedList<GroupEntity> result = new LinkedList<>();
        for (int i = 0; i < lists.size(); i++) {
            GroupEntity entity = lists.get(i);
            if (entity.getCreatorId() == userId) {
                result.add(lists.get(i));
            }
        }
        return result;
    }

    /**
     * Passes sendMsgType and this fragment as the group click listener; the adapter also receives
     * list item clicks. The list is made visible here, and refreshList later hides it if no group
     * qualifies.
     */
    private void initAdapter() {
        adapter = new GroupChatListAdapter(getActivity(), sendMsgType, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by EventBus on the main thread. Only member changes and group info updates rebuild
     * the list; all other results are ignored.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getResult()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
            case GROUP_INFO_UPDATED:
                refreshList();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the same keys that onCreate reads back, so the forwarding content and the send type
     * survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("LEFT_TITLE", leftTitle);
        outState.putInt("KEY_SEND_MSG_TYPE", sendMsgType);
        outState.putSerializable("KEY_TRANSPOND_CONTENT", transpondContent);
    }

    /**
     * 判断当前群是否在会话列表是否被删除信息
     */
    private boolean isGroupInSessionList(GroupEntity group) {
        // Returns true only when the group is in GroupManager's deleted-groups list, matched
        // through List.contains and so through GroupEntity's equals. Callers treat true as a
        // reason to block the share and show a toast.
        boolean result = false;
        List<GroupEntity> groups = GroupManager.getInstance().getDeletedGroups();
        if (groups.size() > 0 && groups.contains(group)) { // 会话列表是否被删除消息
            result = true;
        }
        return result;
    }

    /**
     * One DialogBuilder, created in initViews, is reused by every prompt on this screen. Each use
     * reconfigures the title, the message and the button handlers before show.
     */
    private DialogBuilder dialog;

    /**
     * Share path. With nothing to forward it goes straight to forwardToGroup, which then only
     * finishes the activity because the list is empty. Otherwise it asks for confirmation, showing
     * the first message's text and the target group name.
     */
    @Override
    public void onGroupSelected(final GroupEntity group) {
        if (transpondContent == null || transpondContent.isEmpty()) {
            forwardToGroup(group);
            return;
        }
        String msg = StringUtils.getMessageText(transpondContent.get(0));
        String groupName = group.getMainName();
        // Long names are cut to six characters plus an ellipsis. For example, a ten-character name
        // becomes its first six characters followed by "..."; names of six characters or fewer are
        // used whole.
        if (groupName.length() > 6) {
            groupName = groupName.substring(0, 6);
            groupName += "...";
        }
        // The message is HTML, so when Html.fromHtml renders it, <br /> puts the group line under
        // the message text.
        msg = msg + "<br />" + "给 " + groupName;

        dialog.withTitle(R.string.share).withDividerColor("#11000000").withTitleColor(R.color.color_ff333333).withMessage(Html.fromHtml(msg)).withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF").withCancelableOnTouchOutside(true).withDuration(100).withEffect(DialogAnimation.Fadein)
                .withButton1Text(getActivity().getString(R.string.tt_cancel)).withButton2Text(getActivity().getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the group is in the deleted list, only a toast is shown and this
                        // dialog stays open; otherwise forwardToGroup dismisses it first.
                        if (isGroupInSessionList(group)) { // 会话列表是否被删除消息
                            ToastUtils
                                    .makeText(getActivity(), String.format(getString(R.string.group_delete_for_platform), group.getMainName()), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            forwardToGroup(group); // 分享到群聊
                        }
                    }
                })
                .show();

    }

    /**
     * Transfer path. Builds the prompt from the first message's display text and the full group
     * name, without the six-character cut used in onGroupSelected, and calls sendToGroup on
     * confirm. It reads transpondContent.get(0) directly, so it needs the list to hold at least
     * one message.
     */
    @Override
    public void onGroupChosen(final GroupEntity group) {
        String msg = transpondContent.get(0).getMessageDisplay();
        String groupName = group.getMainName();
        dialog.withTitle(R.string.chat_info_transport).withDividerColor("#11000000").withTitleColor(R.color.color_ff333333)
                .withMessage(String.format(getString(R.string.chat_transport_message), msg, groupName))
                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelableOnTouchOutside(true).withDuration(100).withEffect(DialogAnimation.Fadein)
                .withButton1Text(getActivity().getString(R.string.tt_cancel)).withButton2Text(getActivity().getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isGroupInSessionList(group)) { // 会话列表是否被删除消息
                            ToastUtils
                                    .makeText(getActivity(), String.format(getString(R.string.group_delete_for_platform), group.getMainName()), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            sendToGroup(group); // 发送群聊消息
                        }
                    }
                })
                .show();
    }

    /**
     * Dismisses any open prompt, then loads the sender's and the group creator's details off the
     * main thread and lets the callback decide. If the permission is anything but CAN_CHAT, a
     * one-button notice is shown. Otherwise every message is dispatched to the group in list
     * order, a "sent" toast appears and the activity returns RESULT_OK. Without the IM service or
     * content, the activity is simply finished.
     */
    private void sendToGroup(final GroupEntity group) {
        if (dialog.isShowing())
            dialog.dismiss();
        if (imService != null && transpondContent != null) {
            loadUserDetailAsync(group, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
                @Override
                public void onProgress(int progress, Pair<UserDetail, UserDetail>... result) {
                    // Runs only when the task published a pair, and skips all work if the activity
                    // is already finishing, since the work shows dialogs and toasts on it.
                    if (result != null && result.length > 0 && group != null && !getActivity().isFinishing()) {
                        UserDetail currUser = result[0].first;
                        UserDetail toUser = result[0].second;
                        // The pair is (local user detail, group creator's detail), as published by
                        // loadUserDetailAsync.
                        IMMessageManager.ChatPermission permission = IMMessageManager.getInstance()
                                .resolveChatPermission(group, currUser, toUser);
                        if (permission != IMMessageManager.ChatPermission.CAN_CHAT) {
                            dialog
                                    .withTitle(getString(R.string.common_dialog_title_prompt))
                                    .withDividerColor("#11000000")
                                    .withMessage(getString(R.string.chat_dialog_status_chat_limiting))
                                    .withTitleColor(R.color.color_ff333333)
                                    .withMessageColor(R.color.color_ff5a5a5a)
                                    .withDialogColor("#FFFFFF")
                                    .withCancelableOnTouchOutside(true)
                                    .withDuration(100)
                                    .withEffect(DialogAnimation.Fadein)
                                    .withButton1Text(getActivity().getString(R.string.tt_ok))
                                    .setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            for (int i = 0; i < transpondContent.size(); i++) {
                                imService.getMessageManager().dispatchMessageWithGroup(transpondContent.get(i), group);
                            }
                            ToastUtils.makeText(getActivity(), getString(R.string.chat_have_send), Toast.LENGTH_SHORT)
                                    .show();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                }
            });
        } else {
            getActivity().finish();
        }
    }

    /**
     * Same flow as sendToGroup, with two differences: an empty transpondContent also just finishes
     * the activity, and the success toast uses the shared text instead of the sent text.
     */
    private void forwardToGroup(final GroupEntity group) {
        if (dialog.isShowing())
            dialog.dismiss();
        if (imService != null && transpondContent != null && !transpondContent.isEmpty()) {
            loadUserDetailAsync(group, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
                @Override
                public void onProgress(int progress, Pair<UserDetail, UserDetail>... result) {
                    if (result != null && result.length > 0 && group != null && !getActivity().isFinishing()) {
                        UserDetail currUser = result[0].first;
                        UserDetail toUser = result[0].second;
                        IMMessageManager.ChatPermission permission = IMMessageManager.getInstance()
                                .resolveChatPermission(group, currUser, toUser);
                        if (permission != IMMessageManager.ChatPermission.CAN_CHAT) {
                            dialog
                                    .withTitle(getString(R.string.common_dialog_title_prompt))
                                    .withDividerColor("#11000000")
                                    .withMessage(getString(R.string.chat_dialog_status_chat_limiting))
                                    .withTitleColor(R.color.color_ff333333)
                                    .withMessageColor(R.color.color_ff5a5a5a)
                                    .withDialogColor("#FFFFFF")
                                    .withCancelableOnTouchOutside(true)
                                    .withDuration(100)
                                    .withEffect(DialogAnimation.Fadein)
                                    .withButton1Text(getActivity().getString(R.string.tt_ok))
                                    .setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            for (int i = 0; i < transpondContent.size(); i++) {
                                imService.getMessageManager().dispatchMessageWithGroup(transpondContent.get(i), group);
                            }
                            ToastUtils.makeText(getActivity(), getString(R.string.shared), Toast.LENGTH_SHORT)
                                    .show();
                            // RESULT_OK tells the calling activity that the content was dispatched
                            // before this screen closes.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                }
            });
        } else {
            getActivity().finish();
        }
    }

    /**
     * Only one detail lookup is tracked at a time. A new request cancels a running one, and
     * onDestroy cancels it too.
     */
    private ContextTask<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> userDetailTask;

    /**
     * Runs the work below with group as its argument and passes any published pair to callback.
     * The work itself returns null, so results arrive only through publishProgress. If the local
     * user detail is missing, it only asks UserDetailManager to fetch it and publishes nothing, so
     * the callback does not run. The same happens with no network, with a creator id of 0 or less,
     * or after cancellation.
     */
    private void loadUserDetailAsync(final GroupEntity group, ProgressCallback<Pair<UserDetail, UserDetail>> callback) {
        // Cancels a still-running lookup before replacing it, so only the newest request's task
        // stays referenced.
        if (userDetailTask != null && userDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            userDetailTask.cancel(true);
        }
        userDetailTask = new ContextTask<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>(getActivity());
        userDetailTask.setMode(1);
        userDetailTask.setWork(new AsyncWork<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>() {
            @Override
            public Pair<UserDetail, UserDetail> call(TaskController<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> controller, GroupEntity arg) throws Exception {
                if (null != arg && !controller.isCancelled()) {
                    IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
                    if (loginManager != null) {
                        // 本地用户信息
                        UserDetail userDetail = IMProxy.getInstance().getIMService().getDbSessionManager()
                                .getUserDetail(loginManager.getPeerId());

                        // 本地没有用户信息时重新请求
                        if (userDetail == null) {
                            // Requests the missing local detail. Nothing is published on this
                            // pass, so no permission check or dispatch follows.
                            UserDetailManager.getInstance().requestUserDetail(IMLoginManager.getInstance().getPeerId());
                        } else if (!controller.isCancelled() && NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                            if (arg.getCreatorId() > 0) {
                                // Query parameters name the remote service and method, and add the
                                // login token, the client type and the version. The creator id
                                // goes separately in the form body, as JSON under "data".
                                Map<String, Object> paramsMap = new HashMap<String, Object>();
                                paramsMap.put("ticket", IMLoginManager.getInstance().getToken());
                                paramsMap.put("_s", "user");
                                paramsMap.put("_m", "get_userDetailInfo"); // 获取用户资料信息
                                paramsMap.put("type", "w");
                                paramsMap.put("device", "android");
                                paramsMap.put("vercode", IMLoginManager.getInstance().getVersion2()); // 版本

                                HttpApi httpApi = HttpManager2.getInstance().retrofit.create(HttpApi.class);
                                Map<String, Object> params = new HashMap<>();
                                params.put("userId", arg.getCreatorId());
                                FormBody requestBody = new FormBody.Builder().add("data", JsonParser.toJson(params)).build();
                                // Retry loop, with currRetry counting attempts. A successful
                                // response with isSuccess true ends it, after publishing the
                                // creator's detail when one is present. Unsuccessful HTTP
                                // responses, or isSuccess false, are retried until the fourth
                                // attempt breaks out (currRetry 4 > 3). A parse or body-read
                                // failure is retried on attempts 1 and 2 and rethrown on attempt 3
                                // after the request is logged.
                                int currRetry = 0;
                                while (!controller.isCancelled()) {
                                    currRetry++;
                                    // A new Call is created on each attempt, because a Retrofit
                                    // Call can be executed only once.
                                    Call<ResponseBody> responseBodyCall = httpApi.postBody("https://api.service.example/api/w/invoke.htm", paramsMap, requestBody);
                                    try {
                                        Response response = responseBodyCall.execute();
                                        if (response.isSuccessful()) {
                                            try {
                                                // Decodes the body with the platform default charset
                                                // before JSON parsing.
                                                final String data = new String(((ResponseBody) response.body()).bytes(), Charset.defaultCharset());
                                                UserDetailResponse wResult = JsonParser.parseResult(data, UserDetailResponse.class);
                                                if (wResult.isSuccess) {
                                                    if (wResult.userDetail != null && !controller.isCancelled()) {
                                                        // Publishes (local detail, creator detail), the pair
                                                        // the callbacks read as currUser and toUser.
                                                        controller.publishProgress(new Pair<>(userDetail, wResult.userDetail));
                                                    }
                                                    break;
                                                }
                                            } catch (com.google.gson.JsonParseException | IOException e) {
                                                // 先重试3次
                                                if (currRetry == 3) {
                                                    // 最后一次直接打印关键的内容
                                                    Request request = responseBodyCall.request();
                                                    // On the third failed parse, the form body is copied
                                                    // into a Buffer and logged together with the request
                                                    // URL stripped of its query string.
                                                    RequestBody body = request.body();
                                                    boolean isKeyPrint = body != null;
                                                    if (isKeyPrint) {
                                                        Buffer buffer = new Buffer();
                                                        try {
                                                            body.writeTo(buffer);
                                                        } catch (IOException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        String value = buffer.readString(Charset.forName("UTF-8"));

                                                        BuglyLog.i(IMContactManager.class.getSimpleName(), "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + value);
                                                    }
                                                    // Rethrows the original parse or read exception
                                                    // after logging, which ends the work.
                                                    throw e;
                                                }
                                            }
                                        }
                                        // Reached after any attempt that neither broke out nor
                                        // threw; this stops the loop after the fourth attempt.
                                        if (currRetry > 3) {
                                            break;
                                        }
                                    } catch (IOException e) {
                                        // An IOException from execute, or one rethrown above,
                                        // leaves the work at once without another retry.
                                        e.printStackTrace();
                                        throw e;
                                    }
                                }
                            } else {
                                Debugger.e("GroupListFragment", "getUserDetail userId is null");
                            }

                        }
                    }
                }
                // Always null; the pair reaches callers only through publishProgress above.
                return null;
            }
        });
        userDetailTask.setProgressCallback(callback);
        userDetailTask.execute(group);
    }

    /**
     * Mirrors onViewCreated by unregistering from EventBus, then cancels a detail lookup that is
     * still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (userDetailTask != null && userDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            userDetailTask.cancel(true);
        }
    }
}
