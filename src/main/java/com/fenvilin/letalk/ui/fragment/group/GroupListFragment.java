/*
 * Shows the groups the signed-in user belongs to and lets them pick one as the target for sharing
 * or forwarding the chat messages handed over by the hosting Activity. The view setup calls
 * loadData, which fetches the group and login managers from the running IM service, builds the
 * adapter and fills the list; GroupEvent messages from EventBus rebuild it whenever membership or
 * group info changes. Tapping a group opens a confirm dialog that leads to shareToGroup or
 * forwardToGroup. Both run fetchUserDetail in the background to load the caller's own detail and
 * the group creator's detail, and only send the messages if the resulting chat permission allows
 * it.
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
import com.fenvilin.letalk.ui.adapter.GroupListAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.effect.DialogAnimation;
import com.fenvilin.libs.view.ToastUtils;
import com.tencent.bugly.crashreport.BuglyLog;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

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
 * 群列表。
 */
public class GroupListFragment extends BaseFragment implements GroupListAdapter.GroupActionListener {
    /**
     * Created in onViewCreated and only filled once setupAdapter has run, so refreshGroupList must
     * not run before loadData has reached setupAdapter.
     */
    private ListView listView;
    private LeTalkEmptyView emptyView;
    private GroupListAdapter adapter;
    private String leftTitle;
    /**
     * A single dialog builder is reused for the share, forward and chat-limit prompts, so each
     * prompt overwrites the settings of the one before.
     */
    private DialogBuilder dialog;
    /**
     * Holds the most recent user-detail lookup so a new lookup or onDestroy can cancel it while it
     * is still running.
     */
    private ContextTask<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> task;
    private GroupManager groupManager;
    private IMLoginManager userManager;
    private IMService imService;
    /**
     * Passed to the adapter and restored from the Intent or saved state; zero is used when neither
     * provides it.
     */
    private int sendMsgType = 0;
    /**
     * Messages to send. The Intent or saved state may replace this with null, which the send paths
     * check before use.
     */
    private ArrayList<? extends ChatMessage> transpondContent = new ArrayList<ChatMessage>();

    /**
     * 刷新（群）列表数据
     */
    private void refreshGroupList() {
        // Starts from the manager's sorted list and keeps its order, so the adapter shows the kept
        // groups in that same order.
        LinkedList<GroupEntity> originList = groupManager.getSortedGroups();
        LinkedList<GroupEntity> entityList = new LinkedList<GroupEntity>();
        // The current user's id, compared against every member of each group to decide whether the
        // group is listed.
        long peerId = userManager.getPeerId();

        if (null != originList) {
            for (GroupEntity entity : originList) {
                // Groups whose status equals 1 are skipped before any member check is done.
                if (entity.getGroupStatus() != 1) {
                    List<GroupMemberEntity> members = entity.getMemberList();
                    boolean isMember = false;
                    // A group with a null member list is treated as not joined and is left out.
                    if (members != null){
                        for(GroupMemberEntity member : members){
                            // For example, with peerId 42 and members with ids 7, 42 and 9, the
                            // scan stops at the second member and the group is kept.
                            if (peerId == member.getPeerId()){
                                isMember = true;
                                break;
                            }
                        }
                    }
                    if (isMember) {
                        entityList.add(entity);
                    }
                }
            }
        }

        // The adapter receives the filtered list even when it is empty, so rows from an earlier
        // refresh disappear.
        adapter.setGroups(entityList);
        // When nothing is left, the list is hidden and the empty placeholder with its image and
        // text is shown instead.
        if (entityList.isEmpty()) {
            emptyView.showEmptyContent(R.drawable.ic_empty_content, R.string.no_group);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.hideEmptyContent();
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        // The fragment passes itself as the action listener, so row actions come back to
        // onPrimaryAction and onSecondaryAction.
        adapter = new GroupListAdapter(getActivity(), sendMsgType,this);
        listView.setAdapter(adapter);
        // The adapter also handles row clicks, so click handling lives in the adapter and not in
        // this fragment.
        listView.setOnItemClickListener(adapter);
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the title, send type and messages to forward. Saved state is read after the Intent, so
     * after recreation its values win over the Intent's, and any key found in neither source keeps
     * its field default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 左侧标题
        // 优先级 savedInstance > Intent > default
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            if (intent.hasExtra("LEFT_TITLE")) {
                leftTitle = intent.getStringExtra("LEFT_TITLE");
            }
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("LEFT_TITLE")) {
            leftTitle = savedInstanceState.getString("LEFT_TITLE");
        }
        // 设置逻辑区分
        // 优先级 savedInstance > Intent > default
        if (intent != null && intent.hasExtra("KEY_SEND_MSG_TYPE")) {
            sendMsgType = intent.getIntExtra("KEY_SEND_MSG_TYPE", 0);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_SEND_MSG_TYPE")) {
            sendMsgType = savedInstanceState.getInt("KEY_SEND_MSG_TYPE", 0);
        }

        if (intent != null && intent.hasExtra("KEY_TRANSPOND_CONTENT")) {
            // The unchecked cast relies on the extra being an ArrayList of ChatMessage; a missing
            // value under this key makes the field null.
            transpondContent = (ArrayList<? extends ChatMessage>) intent.getSerializableExtra("KEY_TRANSPOND_CONTENT");
        }

        // Restoring from saved state keeps the messages if the fragment is recreated, so a send
        // still has content after, for example, a rotation.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_TRANSPOND_CONTENT")) {
            transpondContent = (ArrayList<? extends ChatMessage>) savedInstanceState.getSerializable("KEY_TRANSPOND_CONTENT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves it to the fragment framework to add the view to
        // its container.
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(getString(R.string.group));

        // The list uses the platform list id, so the layout must declare its ListView with that
        // id.
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);

        // A sticky registration also delivers the last GroupEvent that was already posted, so the
        // list can catch up on a change made before this screen opened.
        EventBus.getDefault().registerSticky(this);

        // Runs after the views and dialog exist, because loadData builds the adapter on listView
        // and may call refreshGroupList straight away.
        loadData();
    }

    private void loadData() {
        // The IM service can be absent, for example if it is not running; in that case the screen
        // closes instead of running without managers.
        imService = IMProxy.getInstance().getIMService();
        if (null == imService) {
            // IMService异常，退出界面
            getActivity().finish();
        } else {
            groupManager = imService.getGroupManager();
            userManager = imService.getUserInfoManager();
            setupAdapter();
            // 加载群数据
            GroupManager.getInstance().loadGroupInfo();

            // User settings are set up and switched to the signed-in user before the forbidden
            // list is loaded, so that the list is tied to the right account.
            UserSettings.getInstance().init(getActivity().getApplicationContext());
            UserSettings.getInstance().switchUser(IMLoginManager.getInstance().getPeerId());
            GroupManager.getInstance().loadForbiddenList();

            // Fills the list from data already in memory so the screen does not stay blank while
            // the loads run.
            refreshGroupList();
        }
    }

    /**
     * 群成员或群信息变化时刷新群列表
     */
    public void onEventMainThread(GroupEvent event) {
        // EventBus invokes methods named onEventMainThread on the main thread, so refreshing the
        // views here is allowed; other event results are ignored.
        switch (event.getResult()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
                refreshGroupList();
                break;
            case GROUP_INFO_UPDATED:
                refreshGroupList();
                break;
            default:
                break;
        }
    }

    /**
     * 界面所有数据持久化
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys saved here match the ones read in onCreate, so the values survive a process
        // restart or configuration change.
        super.onSaveInstanceState(outState);
        // 界面title
        outState.putString("LEFT_TITLE", leftTitle);
        // 消息发送逻辑定义
        outState.putInt("KEY_SEND_MSG_TYPE", sendMsgType);
        // 转发的内容
        outState.putSerializable("KEY_TRANSPOND_CONTENT", transpondContent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the sticky subscription made in onViewCreated so that events stop reaching a
        // destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Cancels a running lookup so its progress callback does not touch the finishing Activity
        // or the dialog.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    /**
     * Reports true when the group is in the manager's deleted-groups list; the check relies on
     * GroupEntity's equals. The confirm buttons use it to block sending.
     */
    private boolean isPlatformGroup(GroupEntity groupEntity){
        List<GroupEntity> deletedList = GroupManager.getInstance().getDeletedGroups();
        if (deletedList.size() > 0 && deletedList.contains(groupEntity)){
            return true;
        }
        return false;
    }

    /**
     * With no messages to forward, this jumps straight to shareToGroup, which then closes the
     * screen because the content is empty. Otherwise it asks for confirmation, showing the text of
     * the first message only.
     */
    @Override
    public void onPrimaryAction(final GroupEntity group) {
        if (transpondContent == null || transpondContent.isEmpty()) {
            shareToGroup(group);
            return;
        }
        ChatMessage text = transpondContent.get(0);
        // Only the first message is turned into preview text, even when several are being sent.
        String message = StringUtils.getMessageText(text);

        String groupName = group.getMainName();
        // Long names are cut to six characters plus an ellipsis, so "ABCDEFGHIJ" becomes
        // "ABCDEF...".
        if (groupName.length() > 6) {
            groupName = groupName.substring(0, 6).concat("...");
        }

        dialog.withTitle(R.string.share)
                .withDividerColor("#11000000")
                .withTitleColor(R.color.color_ff333333)
                .withMessage(Html.fromHtml(message + "<br />" + "给 " + groupName))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(true)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text(getActivity().getString(R.string.tt_cancel))
                .withButton2Text(getActivity().getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For a group in the deleted list, a toast names the group and the dialog
                        // stays open, because only the cancel button or shareToGroup dismisses it.
                        if (isPlatformGroup(group)){
                            ToastUtils.makeText(getActivity(), String.format(getString(R.string.group_delete_for_platform),
                                    group.getMainName()), Toast.LENGTH_SHORT).show();
                        }else {
                            shareToGroup(group);
                        }
                    }
                })
                .show();
    }

    /**
     * The forward confirmation reads the first message directly and shows the full group name
     * without trimming it.
     */
    @Override
    public void onSecondaryAction(final GroupEntity group) {
        ChatMessage text = transpondContent.get(0);
        String message = StringUtils.getMessageText(text);

        String groupName = group.getMainName();

        dialog.withTitle(R.string.chat_info_transport)
                .withDividerColor("#11000000")
                .withTitleColor(R.color.color_ff333333)
                .withMessage(String.format(getString(R.string.chat_transport_message), message, groupName))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(true)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text(getActivity().getString(R.string.tt_cancel))
                .withButton2Text(getActivity().getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPlatformGroup(group)){
                            ToastUtils.makeText(getActivity(), String.format(getString(R.string.group_delete_for_platform),
                                    group.getMainName()), Toast.LENGTH_SHORT).show();
                        }else {
                            // forwardToGroup dismisses this dialog itself before starting the
                            // lookup.
                            forwardToGroup(group);
                        }
                    }
                })
                .show();
    }

    /**
     * Forwards after confirmation. It looks up the two user details, resolves whether this group
     * chat is allowed, and then either shows a limit prompt or sends every message and closes with
     * RESULT_OK.
     */
    private void forwardToGroup(final GroupEntity group) {
        // Dismissing first lets the same builder be reused for the chat-limit prompt that may
        // follow.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // Without the service or content nothing can be sent, so the screen closes without setting
        // a result.
        if (imService == null || transpondContent == null) {
            getActivity().finish();
            return;
        }

        // The callback is the only way results arrive, because the background work always returns
        // null. When no progress is published, for example if the lookup fails, nothing happens on
        // this tap.
        fetchUserDetail(group, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
            @Override
            public void onProgress(int progress, Pair<UserDetail, UserDetail>... args) {
                // Guards against an empty progress call and against the Activity already closing
                // by the time the lookup completes.
                if (args != null && args.length > 0 && group != null && !getActivity().isFinishing()) {
                    // The first detail in the pair is the signed-in user's; the second is the
                    // group creator's.
                    UserDetail me = args[0].first;
                    UserDetail target = args[0].second;

                    IMMessageManager.ChatPermission permission = IMMessageManager.getInstance().resolveChatPermission(group, me, target);

                    if (permission != IMMessageManager.ChatPermission.CAN_CHAT) {
                        dialog.withTitle(getString(R.string.common_dialog_title_prompt))
                                .withDividerColor("#11000000")
                                .withMessage(getString(R.string.chat_dialog_status_chat_limiting))
                                .withTitleColor(R.color.color_ff333333)
                                .withMessageColor(R.color.color_ff5a5a5a)
                                .withDialogColor("#FFFFFF")
                                .withCancelable(true)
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
                        // Messages are dispatched one by one in list order, all to the same group.
                        for (int i = 0; i < transpondContent.size(); i++) {
                            imService.getMessageManager().dispatchMessageWithGroup(transpondContent.get(i), group);
                        }

                        ToastUtils.makeText(getActivity(), getString(R.string.chat_have_send), Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the Activity that started this screen that the messages
                        // were sent.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Works like forwardToGroup but also closes on an empty message list and shows the shared
     * toast. onPrimaryAction calls it both from its confirm button and directly when there is
     * nothing to forward.
     */
    private void shareToGroup(final GroupEntity group) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (imService == null || transpondContent == null || transpondContent.isEmpty()) {
            getActivity().finish();
            return;
        }

        fetchUserDetail(group, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
            @Override
            public void onProgress(int progress, Pair<UserDetail, UserDetail>... args) {
                if (args != null && args.length > 0 && group != null && !getActivity().isFinishing()) {
                    UserDetail me = args[0].first;
                    UserDetail target = args[0].second;

                    IMMessageManager.ChatPermission permission = IMMessageManager.getInstance().resolveChatPermission(group, me, target);

                    if (permission != IMMessageManager.ChatPermission.CAN_CHAT) {
                        dialog.withTitle(getString(R.string.common_dialog_title_prompt))
                                .withDividerColor("#11000000")
                                .withMessage(getString(R.string.chat_dialog_status_chat_limiting))
                                .withTitleColor(R.color.color_ff333333)
                                .withMessageColor(R.color.color_ff5a5a5a)
                                .withDialogColor("#FFFFFF")
                                .withCancelable(true)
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

                        ToastUtils.makeText(getActivity(), getString(R.string.shared), Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Runs one background lookup at a time: any running task is cancelled before a new one starts.
     * The lookup hands back its pair of user details only through the progress callback, and the
     * task itself always finishes with null.
     */
    private void fetchUserDetail(GroupEntity entity, ProgressCallback<Pair<UserDetail, UserDetail>> callback) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }

        task = new ContextTask<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>(getActivity());

        // The mode value is passed to ContextTask as it is; its meaning is defined there.
        task.setMode(1);
        task.setWork(new AsyncWork<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>() {
            @Override
            public Pair<UserDetail, UserDetail> call(TaskController<GroupEntity, Pair<UserDetail, UserDetail>,
                    Pair<UserDetail, UserDetail>> controller, GroupEntity group) throws Exception {
                if (group != null && !controller.isCancelled()) {
                    IMLoginManager mine = IMProxy.getInstance().getLoginService();
                    if (mine != null) {
                        //我的信息
                        UserDetail me = IMProxy.getInstance().getIMService().getDbSessionManager().getUserDetail(mine.getPeerId());
                        if (me == null) {
                            UserDetailManager.getInstance().requestUserDetail(Long.valueOf(IMLoginManager.getInstance().getPeerId()));
                            return null;
                        }

                        // Cancellation is checked again after the database read so a cancelled
                        // task does not start network calls.
                        if (controller.isCancelled()) return null;
                        // Without a network connection the lookup ends quietly and no prompt or
                        // send happens.
                        if (!NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) return null;

                        // A creator id of zero or less skips the request and only logs an error.
                        if (group.getCreatorId() > 0) {
                            // The server picks the service and method from these header values and
                            // checks the session ticket and app version.
                            Map<String, Object> headParams = new HashMap<>();
                            headParams.put("ticket", IMLoginManager.getInstance().getToken());
                            headParams.put("_s", "user");
                            headParams.put("_m", "get_userDetailInfo");
                            headParams.put("type", "w");
                            headParams.put("device", "android");
                            headParams.put("vercode", IMLoginManager.getInstance().getVersion2());
                            HttpApi httpApi = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
                            //表单序列化
                            Map<String, Object> userParams = new HashMap<>();
                            // The creator's id is sent as JSON inside a single form field named
                            // data.
                            userParams.put("userId", group.getCreatorId());

                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("data", JsonParser.toJson(userParams));
                            FormBody body = builder.build();
                            int currentTimes = 0;
                            // Retries until cancelled or a limit is reached: an unsuccessful HTTP
                            // status or a result without isSuccess goes round again, and after the
                            // fourth attempt the loop returns null. A transport IOException from
                            // execute ends the loop at once.
                            while (!controller.isCancelled()) {
                                currentTimes += 1;
                                Call<ResponseBody> requestCall = httpApi.postBody("https://api.chat.example/api/w/invoke.htm", headParams, body);
                                try {
                                    Response<ResponseBody> response = requestCall.execute();
                                    if (response.isSuccessful()) {
                                        try {
                                            // Reading the body can throw IOException and parsing
                                            // can throw JsonParseException; both are handled by
                                            // the inner catch below.
                                            String content = new String(response.body().bytes(), Charset.defaultCharset());
                                            UserDetailResponse userDetailResponse = JsonParser.parseResult(content, UserDetailResponse.class);
                                            if (userDetailResponse.isSuccess) {
                                                if (userDetailResponse.userDetail != null && !controller.isCancelled()) {
                                                    // Publishing the pair is what triggers the caller's
                                                    // permission check and the send, and the lookup ends
                                                    // straight after it.
                                                    controller.publishProgress(new Pair<UserDetail, UserDetail>(me, userDetailResponse.userDetail));
                                                    return null;
                                                } else {
                                                    //本次获取用户信息结束，扔个空就好
                                                    return null;
                                                }
                                            }
                                        } catch (com.google.gson.JsonParseException | IOException e) {
                                            //只在最后一次get失败的时候log url及body
                                            if (currentTimes == 3) {
                                                Request request = requestCall.request();
                                                RequestBody body1 = request.body();
                                                if (body1 != null) {
                                                    Buffer buffer = new Buffer();
                                                    try {
                                                        body1.writeTo(buffer);
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    // The query string is removed from the URL before
                                                    // logging, while the form body, which contains the
                                                    // JSON with the creator id, is written out as UTF-8.
                                                    BuglyLog.i(IMContactManager.class.getSimpleName(), "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + buffer.readString(Charset.forName("UTF-8")));
                                                }
                                                // An IOException rethrown here passes through the
                                                // outer catch, which prints it and throws it again;
                                                // a JsonParseException passes out of call directly.
                                                throw e;
                                            }
                                        }
                                    }
                                    // Checked after each attempt that did not return, for example
                                    // an HTTP error status, so a fourth failed attempt stops the
                                    // retries.
                                    if (currentTimes > 3) {
                                        return null;
                                    }
                                } catch (IOException e) {
                                    // Transport errors are printed and passed on with no retry, so
                                    // the lookup ends without progress.
                                    e.printStackTrace();
                                    throw e;
                                }
                            }
                            // Reached only when the task was cancelled during the retries.
                            return null;
                        } else {
                            Debugger.e("GroupListFragment", "getUserDetail userId is null");
                        }
                    }
                }
                return null;
            }
        });
        // The callback must be set before execute so that progress published early is not missed.
        task.setProgressCallback(callback);
        // The group is the single argument given to the background work as its group parameter.
        task.execute(entity);
    }
}
