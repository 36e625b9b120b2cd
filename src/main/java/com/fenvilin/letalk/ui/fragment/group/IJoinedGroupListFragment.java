/*
 * Lists the groups the logged-in user is a member of but did not create, and lets the user share
 * or forward chat messages into one of them. When the view is created it takes the managers from
 * the IM service, builds the adapter and fills the list, and it filters the list again whenever a
 * matching group event arrives through EventBus. A list tap reaches onGroupSelected (share) or
 * onGroupChosen (forward); these normally show a confirmation dialog and reject groups on the
 * deleted list before starting a background task. That task reads the current user's detail from
 * the local store and fetches the group creator's detail over HTTP, then hands the pair back on
 * the UI thread. If the resolved chat permission allows it, every message in transpondContent is
 * dispatched to the group and the activity finishes with RESULT_OK; otherwise a prompt dialog is
 * shown.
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
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.cache.UserSettings;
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
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.adapter.GroupChatListAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.animation.DialogAnimation;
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
 * Implements the adapter's click listener, so list taps from GroupChatListAdapter come back to
 * onGroupSelected and onGroupChosen below.
 */
public class IJoinedGroupListFragment extends BaseFragment implements GroupChatListAdapter.OnGroupClickListener {

    private ListView listView;
    private LeTalkEmptyView emptyView;

    private IMService imService;
    private GroupManager groupManager;
    private IMLoginManager userManager;
    private GroupChatListAdapter adapter;

    /**
     * Passed to the adapter when it is built, so it must be read in onCreate before setupAdapter
     * runs; defaults to 0 when neither the intent nor the saved state carries it.
     */
    private int sendMsgType = 0;
    /**
     * One dialog builder is reused for the share, forward and permission-prompt dialogs, so each
     * use reconfigures title, message and buttons before show.
     */
    private DialogBuilder dialog;
    private String leftTitle;
    /**
     * Messages to forward or share; starts as an empty list and may become null if the intent or
     * saved state holds a null serializable under the key.
     */
    private ArrayList<? extends ChatMessage> transpondContent = new ArrayList<>();
    /**
     * Kept so a new request can cancel a still-running one and onDestroy can cancel it; only the
     * latest task is tracked.
     */
    private ContextTask<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> detailTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value is read from the launching intent first and then from the saved state, so
        // after recreation the saved value overrides the intent extra.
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
            // Unchecked cast: the element type is not verified here, so a wrong payload fails
            // later when an element is used as a ChatMessage.
            transpondContent = (ArrayList<? extends ChatMessage>) intent.getSerializableExtra("KEY_TRANSPOND_CONTENT");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_TRANSPOND_CONTENT")) {
            transpondContent = (ArrayList<? extends ChatMessage>) savedInstanceState.getSerializable("KEY_TRANSPOND_CONTENT");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_i_joned_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sticky registration also delivers the last posted GroupEvent right away, so the list can
        // refresh from an event that was posted before this fragment existed; it is paired with
        // the unregister in onDestroy.
        EventBus.getDefault().registerSticky(this);
        initViews(view);
    }

    /**
     * 初始化各种控件
     */
    private void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(android.R.id.list);
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);

        // Built once per view; the share and forward paths check isShowing on it, so it must exist
        // before any list tap can happen.
        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);

        // 默认从群列表拿数据
        loadGroupData();
    }

    private void loadGroupData() {
        // Without a running IM service there are no managers to read groups from, so the host
        // activity is closed instead of showing an empty screen.
        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            if (getActivity() != null) getActivity().finish();
        } else {
            groupManager = imService.getGroupManager();
            userManager = imService.getUserInfoManager();

            // The adapter must exist before refreshGroupList, which calls adapter.setGroups once
            // there are groups to show.
            setupAdapter();

            // Starts loading group info, switches user settings to the logged-in peer and loads
            // the forbidden list before the first refresh; later changes reach the list through
            // onEventMainThread.
            GroupManager.getInstance().loadGroupInfo();

            UserSettings.getInstance().init(getActivity().getApplicationContext());
            UserSettings.getInstance().switchUser(IMLoginManager.getInstance().getPeerId());

            GroupManager.getInstance().loadForbiddenList();

            // Fills the list from whatever the group manager already holds; groups that arrive
            // later are shown when a member-change or info-update event triggers another refresh.
            refreshGroupList();
        }
    }

    /**
     * 获取当前用户已加入的群并刷新列表
     */
    private void refreshGroupList() {
        // Guards event callbacks that can arrive before loadGroupData has set the manager, for
        // example the sticky event delivered during registration.
        if (groupManager == null)
            return;

        // Keeps the order returned by getSortedGroups; the filters below only drop entries and
        // never reorder.
        LinkedList<GroupEntity> groupList = groupManager.getSortedGroups();
        LinkedList<GroupEntity> joinedGroupList = new LinkedList<>();
        long currentUserId = userManager.getPeerId();
        if (groupList != null) {
            for (GroupEntity groupEntity : groupList) {
                // Groups whose status is 1 are skipped before any membership check.
                if (groupEntity.getGroupStatus() == 1) {
                    continue;
                }
                List<GroupMemberEntity> members = groupEntity.getMemberList();

                boolean isInGroup = false;
                // A group with no member list counts as not joined; membership is an exact peer-id
                // match against the current user, stopping at the first hit.
                if (members != null) {
                    for (GroupMemberEntity member : members) {
                        if (currentUserId == member.getPeerId()) {
                            isInGroup = true;
                            break;
                        }
                    }
                }
                if (isInGroup)
                    joinedGroupList.add(groupEntity);
            }
        }

        // 排除自己创建的群
        LinkedList<GroupEntity> list = excludeCreatedGroups(currentUserId, joinedGroupList);
        // Empty result, for example when every joined group was created by the current user: the
        // empty view is shown and the list hidden; otherwise the adapter gets the filtered list.
        if (list == null || list.size() == 0) {
            // 群列表为空
            emptyView.show(R.drawable.ic_empty_content, R.string.no_group);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.hide();
            listView.setVisibility(View.VISIBLE);
            adapter.setGroups(list);
        }
    }

    /**
     * Returns a new list of the joined groups whose creator id differs from the current user, in
     * the same order; the input list is not changed. Example: groups created by users 5, 7, 5 with
     * currentUserId 5 leave only the one created by 7.
     */
    private LinkedList<GroupEntity> excludeCreatedGroups(long currentUserId, LinkedList<GroupEntity> joinedGroupList) {
        LinkedList<GroupEntity> list = new LinkedList<>();
        for (int groupPos = 0; groupPos < joinedGroupList.size(); groupPos++) {
            if (joinedGroupList.get(groupPos).getCreatorId() != currentUserId) {
                list.add(joinedGroupList.get(groupPos));
            }
        }
        return list;
    }

    private void setupAdapter() {
        // The adapter both receives row clicks and reports the chosen group back through this
        // fragment's listener methods; sendMsgType is passed in so it can pick between them.
        adapter = new GroupChatListAdapter(getActivity(), sendMsgType, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setVisibility(View.VISIBLE);
        // Sets the list visible up front; refreshGroupList hides it again if no groups remain
        // after filtering.
        adapter.notifyDataSetChanged();
    }

    /**
     * 群成员或群信息变化时刷新群列表
     */
    public void onEventMainThread(GroupEvent event) {
        // Only member changes and info updates trigger a refresh; every other group event is
        // ignored.
        switch (event.getResult()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
            case GROUP_INFO_UPDATED:
                refreshGroupList();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same three keys onCreate reads back, so the share title, mode and pending
        // messages survive recreation.
        outState.putString("LEFT_TITLE", leftTitle);
        outState.putInt("KEY_SEND_MSG_TYPE", sendMsgType);
        outState.putSerializable("KEY_TRANSPOND_CONTENT", transpondContent);
    }

    /**
     * 是否为已被删除的群
     */
    private boolean isRestrictedGroup(GroupEntity entity) {
        // Membership test uses the list's contains, so it depends on how GroupEntity defines
        // equals; an empty deleted list short-circuits to false.
        List<GroupEntity> list = GroupManager.getInstance().getDeletedGroups();
        return (list.size() > 0 && list.contains(entity));
    }

    /**
     * 分享给所选的群
     */
    @Override
    public void onGroupSelected(final GroupEntity entity) {
        // Nothing to preview, so the confirmation dialog and deleted-group check are skipped;
        // shareToGroup then finds the list empty or null and just closes the activity.
        if (transpondContent == null || transpondContent.isEmpty()) {
            shareToGroup(entity);
            return;
        }
        // The preview shows only the first message's text, though the whole list is sent after
        // confirmation.
        String content = StringUtils.getMessageText(transpondContent.get(0));
        String nick = entity.getMainName();

        // Long group names are cut to six characters plus an ellipsis, e.g. "ABCDEFGHI" becomes
        // "ABCDEF...".
        if (nick.length() > 6) {
            nick = nick.substring(0, 6) + "...";
        }
        // The message is rendered with Html.fromHtml, so the br tag puts the target group on a
        // second line beneath the preview text.
        content += "<br />" + "给 " + nick;

        dialog.withTitle(R.string.share)
                .withDividerColor("#11000000").withTitleColor(R.color.color_ff333333).withMessage(Html.fromHtml(content))
                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true).withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text(getActivity().getString(R.string.tt_cancel))
                .withButton2Text(getActivity().getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           dialog.dismiss();
                       }
                   }
                ).setButton2Click(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 受限群组，无法分享
                        if (isRestrictedGroup(entity)) {
                            ToastUtils.makeText(getActivity(),
                                    String.format(getString(R.string.group_delete_for_platform), entity.getMainName()), Toast.LENGTH_SHORT).show();

                            return;
                        }
                        // shareToGroup dismisses the dialog itself before the background lookup
                        // starts.
                        shareToGroup(entity);
                    }
                }).show();
    }

    /**
     * 聊天消息转发-----点击之后选择回话
     */
    @Override
    public void onGroupChosen(final GroupEntity entity) {
        // Uses the first message's display text for the prompt; this reads index 0 without first
        // checking whether the list is empty.
        String content = transpondContent.get(0).getMessageDisplay();
        String nick = entity.getMainName();
        dialog.withTitle(R.string.chat_info_transport)
                .withDividerColor("#11000000").withTitleColor(R.color.color_ff333333)
                .withMessage(String.format(getString(R.string.chat_transport_message), content, nick))
                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true).withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text(getActivity().getString(R.string.tt_cancel))
                .withButton2Text(getActivity().getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           dialog.dismiss();
                       }
                   }
                ).setButton2Click(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 受限群组，无法分享
                        if (isRestrictedGroup(entity)) {
                            ToastUtils.makeText(getActivity(),
                                    String.format(getString(R.string.group_delete_for_platform), entity.getMainName()), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Unlike the share path, the forward prompt formats a string resource with
                        // the message text and full group name, with no truncation.
                        sendToGroup(entity);
                    }
                }).show();
    }

    /**
     * 转发逻辑的实现
     */
    private void sendToGroup(final GroupEntity entity) {
        // Dismisses the confirmation dialog first, because the same builder may be reused for the
        // permission prompt once the lookup returns.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Here only a null list closes the activity; an empty list still goes through the lookup
        // and then dispatches nothing.
        if (imService == null || transpondContent == null) {
            getActivity().finish();
            return;
        }

        // The callback runs when the task publishes the current-user and creator pair; if the task
        // returns without publishing, for example when the current user is not cached yet, nothing
        // happens on this tap.
        fetchUserDetailsAndSend(entity, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
            @Override
            public void onProgress(int progress, Pair<UserDetail, UserDetail>... pairs) {
                // The results arrive after a network call, so the activity may already be closing;
                // in that case the result is dropped and nothing is shown or sent.
                if (pairs != null && pairs.length > 0 && entity != null) {
                    if (getActivity().isFinishing()) return;

                    UserDetail current = pairs[0].first;
                    UserDetail creator = pairs[0].second;

                    // The permission decision is delegated to the message manager, using the group
                    // together with the current user's and the creator's details.
                    IMMessageManager.ChatPermission permission =
                            IMMessageManager.getInstance().resolveChatPermission(entity, current, creator);

                    // Any permission other than CAN_CHAT shows a single-button prompt and sends
                    // nothing; the activity stays open so another group can be picked.
                    if (permission != IMMessageManager.ChatPermission.CAN_CHAT) {
                        dialog.withTitle(getString(R.string.common_dialog_title_prompt))
                                .withDividerColor("#11000000")
                                .withMessage(getString(R.string.chat_dialog_status_chat_limiting))
                                .withTitleColor(R.color.color_ff333333)
                                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true).withDuration(100)
                                .withEffect(DialogAnimation.Fadein)
                                .withButton1Text(getActivity().getString(R.string.tt_ok))
                                .setButton1Click(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           dialog.dismiss();
                                       }
                                   }
                                ).show();
                    } else {
                        // Messages are dispatched one by one in list order, and the activity then
                        // reports RESULT_OK to its caller and closes.
                        for (int i = 0; i < transpondContent.size(); i++) {
                            imService.getMessageManager().dispatchMessageWithGroup(transpondContent.get(i), entity);
                        }
                        ToastUtils.makeText(getActivity(), getString(R.string.chat_have_send), Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    private void shareToGroup(final GroupEntity entity) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // Differs from sendToGroup: an empty list also closes the activity, which is how
        // onGroupSelected ends when there was nothing to share.
        if (imService == null || transpondContent == null || transpondContent.isEmpty()) {
            getActivity().finish();
            return;
        }

        fetchUserDetailsAndSend(entity, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
            @Override
            public void onProgress(int progress, Pair<UserDetail, UserDetail>... pairs) {
                if (pairs != null && pairs.length > 0 && entity != null) {
                    if (getActivity().isFinishing()) return;

                    UserDetail current = pairs[0].first;
                    UserDetail creator = pairs[0].second;

                    IMMessageManager.ChatPermission permission =
                            IMMessageManager.getInstance().resolveChatPermission(entity, current, creator);

                    if (permission != IMMessageManager.ChatPermission.CAN_CHAT) {
                        dialog.withTitle(getString(R.string.common_dialog_title_prompt))
                                .withDividerColor("#11000000")
                                .withMessage(getString(R.string.chat_dialog_status_chat_limiting))
                                .withTitleColor(R.color.color_ff333333)
                                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true).withDuration(100)
                                .withEffect(DialogAnimation.Fadein)
                                .withButton1Text(getActivity().getString(R.string.tt_ok))
                                .setButton1Click(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           dialog.dismiss();
                                       }
                                   }
                                ).show();
                    } else {
                        for (int i = 0; i < transpondContent.size(); i++) {
                            imService.getMessageManager().dispatchMessageWithGroup(transpondContent.get(i), entity);
                        }
                        // Same flow as forwarding; only the toast text differs.
                        ToastUtils.makeText(getActivity(), getString(R.string.shared), Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    private void fetchUserDetailsAndSend(final GroupEntity entity, ProgressCallback<Pair<UserDetail, UserDetail>> callback) {
        // Only one lookup runs at a time: a task that is still running is cancelled so its late
        // result cannot dispatch messages to a group that is no longer chosen.
        if (null != detailTask && detailTask.getStatus() == AsyncTask.Status.RUNNING) {
            detailTask.cancel(true);
        }

        // Bound to the hosting activity; the work below runs off the UI thread, and
        // publishProgress delivers to the callback set further down.
        detailTask = new ContextTask<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>(getActivity());
        detailTask.setMode(1);
        detailTask.setWork(new AsyncWork<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>() {
            @Override
            public Pair<UserDetail, UserDetail> call(TaskController<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> controller, GroupEntity groupEntity) throws Exception {
                // Every early return yields null without publishing progress, so the callback
                // never fires on those paths.
                if (null == groupEntity || controller.isCancelled()) return null;
                IMLoginManager service = IMProxy.getInstance().getLoginService();
                if (null == service) return null;

                IMService imService = IMProxy.getInstance().getIMService();
                // The current user's detail comes only from the local database; on a miss a
                // network request is started and this attempt ends, so the user has to tap again
                // once the detail is stored.
                UserDetail currentUser = imService.getDbSessionManager().getUserDetail(service.getPeerId());

                if (null == currentUser) {
                    UserDetailManager.getInstance().requestUserDetail(IMLoginManager.getInstance().getPeerId()); // 请求异步
                } else {
                    // Checked after the local lookup so that no request is built when the task was
                    // cancelled or the device is offline.
                    if (controller.isCancelled() || !NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                        return null;
                    }

                    // A creator id of 0 or below skips the request and only logs an error.
                    long userId = groupEntity.getCreatorId();
                    if (userId > 0) {
                        // Query parameters go on the URL, while the creator id travels as JSON in
                        // a single form field named data.
                        Map<String, Object> urlParam = new HashMap<>();
                        urlParam.put("ticket", IMLoginManager.getInstance().getToken());
                        urlParam.put("_s", "user");
                        urlParam.put("_m", "get_userDetailInfo");
                        urlParam.put("type", "w");
                        urlParam.put("device", "android");
                        urlParam.put("vercode", IMLoginManager.getInstance().getVersion2());
                        HttpApi apiService = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
                        Map<String, Object> params = new HashMap<>();
                        params.put("userId", userId);
                        FormBody.Builder builder = new FormBody.Builder();
                        String data = JsonParser.toJson(params);
                        builder.add("data", data);
                        FormBody formBody = builder.build();
                        // 第3次解析失败时上报请求并抛出异常，最多请求4次
                        int attempt = 0;
                        while (!controller.isCancelled()) {
                            // Counts requests: an IOException from execute ends the loop at once
                            // by rethrowing, a parse failure on the third request throws after
                            // logging, and after the fourth request the loop returns null, so at
                            // most four requests are made.
                            attempt++;

                            Call<ResponseBody> call = apiService.postBody("https://api.chatservice.example/api/w/invoke.htm", urlParam, formBody);
                            try {
                                Response<ResponseBody> response = call.execute();
                                // A non-2xx response or a result with success false does not
                                // return here, so it falls through to the attempt check and is
                                // retried.
                                if (response.isSuccessful()) {
                                    try {
                                        String json = new String(response.body().bytes(), Charset.defaultCharset());
                                        UserDetailResponse result = JsonParser.parseResult(json, UserDetailResponse.class);
                                        if (result.success) {
                                            if (null == result.userDetail || controller.isCancelled()) {
                                                return null;
                                            }
                                            // Publishes the pair (current user, creator) that the
                                            // callback reads as first and second; returning null
                                            // afterwards is expected because the result value is
                                            // not used.
                                            controller.publishProgress(new Pair<>(currentUser, result.userDetail));
                                            return null;
                                        }
                                    } catch (com.google.gson.JsonParseException | IOException exp) {
                                        // The first two parse or read failures are swallowed and
                                        // retried; the third logs the request and rethrows the
                                        // exception.
                                        if (attempt == 3) {
                                            Request request = call.request();
                                            RequestBody body = request.body();
                                            if (body != null) {
                                                final Buffer buffer = new Buffer();
                                                try {
                                                    body.writeTo(buffer);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                // Logs the request URL with its query string
                                                // removed, followed by the form body read as UTF-8.
                                                BuglyLog.i(IMContactManager.class.getSimpleName(), "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + buffer.readString(Charset.forName("UTF-8")));
                                            }
                                            // A JSON parse error leaves the work method here; an
                                            // IOException is caught by the outer handler below and
                                            // rethrown from there.
                                            throw exp;
                                        }
                                    }
                                }
                                // Checked after a request that did not succeed or did not parse,
                                // so the fourth failed attempt ends the work with null.
                                if (attempt > 3) {
                                    return null;
                                }
                            } catch (IOException exp) {
                                exp.printStackTrace();
                                throw exp;
                            }
                        }
                    } else {
                        Debugger.e("GroupListFragment", "getUserDetail userId is null");
                    }
                }
                return null;
            }
        });
        // The callback has to be set before execute, since progress can be published as soon as
        // the background work runs.
        detailTask.setProgressCallback(callback);
        // The group becomes the work's groupEntity argument, which is why the work checks it for
        // null before doing anything.
        detailTask.execute(entity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so that destroying the fragment does not try to unregister when onViewCreated
        // never ran and registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels a lookup that is still running so it stops early; the work checks isCancelled
        // before it publishes anything.
        if (null != detailTask && detailTask.getStatus() == AsyncTask.Status.RUNNING) {
            detailTask.cancel(true);
        }
    }
}
