/*
 * Shows the groups the logged-in user belongs to and forwards or shares pending chat records to
 * the group the user picks. On view creation, initData pulls the managers from the IM service,
 * loads groups and fills the list through refreshGroupList, then subscribes to group events that
 * trigger later refreshes. The adapter calls back into showShareDialog or showTransportDialog with
 * a tapped group. On confirm, fetchUserDetail runs a background lookup of the current user and the
 * group creator and publishes the pair to a callback. That callback checks chat permission, then
 * forwards every record in transpondContent and closes the activity with RESULT_OK.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatRecordEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.datebase.store.ConfigStore;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.ApiResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.ChatPermissionChecker;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.manager.RequestManager;
import com.fenvilin.letalk.imservice.manager.UserCache;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.task.AsyncLoadFunction;
import com.fenvilin.letalk.task.AsyncLoadTask;
import com.fenvilin.letalk.task.LoaderTask;
import com.fenvilin.letalk.task.ProgressCallback;
import com.fenvilin.letalk.ui.adapter.GroupListAdapter;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;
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
 * <p>
 * 群聊列表
 */
public class GroupFragment extends BaseFragment implements GroupListAdapter.OnGroupActionListener {

    private View rootView;
    private ListView listView;
    private ProgressBar progressBar;
    private GroupListAdapter adapter;
    /**
     * group management
     */
    private GroupManager groupManager;
    private LoginManager userManager;
    private IMService imService;
    /**
     * 空状态页面
     */
    private FrameLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;
    //左上角的返回按钮
    private String leftTitle;
    /**
     * One builder is reused for the share, forward and prompt dialogs, so each use reconfigures
     * title, message and buttons before showing.
     */
    private DialogBuilder dialog;//dialog
    /**
     * Holds the lookup started by fetchUserDetail so a later lookup or onDestroy can cancel it
     * while it is running.
     */
    private AsyncLoadTask<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> loadTask;

    //转发内容
    private int sendMsgType = 0;//获取发送的消息类型
    /**
     * Records to forward, read from the intent or the saved state in onCreate; the dialogs show
     * only the first one as a preview.
     */
    private ArrayList<? extends ChatRecordEntity> transpondContent = new ArrayList<>();//转发的消息

    /**
     * Refresh group list
     */
    private void refreshGroupList() {
        // Get all groups
        LinkedList<GroupEntity> allGroups = groupManager.getGroupList();
        // Groups that pass both filters below, in the manager's order, become the adapter's whole
        // data set.
        LinkedList<GroupEntity> personal = new LinkedList();
        long loginUserId = userManager.getLoginUserId();

        if (allGroups != null) {
            boolean joined;
            for (GroupEntity group : allGroups) {
                // Groups with status 1 are never shown, whatever their membership.
                if (group.getStatus() == 1) {
                    continue;
                }
                List<GroupMember> groupMembers = group.getMembers();
                joined = false;
                if (groupMembers != null) {
                    for (GroupMember member : groupMembers) {
                        // A group counts as joined only if its member list holds the login user
                        // id; a null member list means not joined. For example, of three groups
                        // where one has status 1 and one lacks the user, only the third is listed.
                        if (loginUserId == member.getUserId()) {
                            joined = true;
                            break;
                        }
                    }
                }
                //只加入已经加入的群
                if (joined) {
                    personal.add(group);
                }
            }
        }

        // Show joined groups
        adapter.setGroups(personal);
        // With nothing to list, the empty panel replaces the list; its image and text depend on
        // network access at this moment.
        if (personal.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.ic_role_empty);
                emptyTitle.setText(R.string.no_group);
                listView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.network_no);
                emptyTitle.setText(R.string.network_err_oh_dear);
                listView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Every path through refreshGroupList ends here, so the spinner shown in onViewCreated is
        // hidden after the first fill.
        hideProgress();
    }

    /**
     * 初始化adapter
     */
    private void setupAdapter() {
        // The adapter gets sendMsgType and this fragment as listener, which is how its taps reach
        // the share and forward dialog methods.
        adapter = new GroupListAdapter(getActivity(), sendMsgType, this);
        listView.setAdapter(adapter);
        // The adapter also handles item clicks itself.
        listView.setOnItemClickListener(adapter);
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

    }

    //---------------------- 生命周期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read first and saved state second, so values saved in
        // onSaveInstanceState win after a re-creation.
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("LEFT_TITLE")) {
            leftTitle = intent.getStringExtra("LEFT_TITLE");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("LEFT_TITLE")) {
            leftTitle = savedInstanceState.getString("LEFT_TITLE");
        }
        //get data from activity
        if (intent != null && intent.hasExtra("KEY_SEND_MSG_TYPE")) {
            sendMsgType = intent.getIntExtra("KEY_SEND_MSG_TYPE", 0);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_SEND_MSG_TYPE")) {
            sendMsgType = savedInstanceState.getInt("KEY_SEND_MSG_TYPE", 0);
        }
        if (intent != null && intent.hasExtra("KEY_TRANSPOND_CONTENT")) {
            // The extra is cast to an ArrayList of records; onSaveInstanceState writes the same
            // list back under this key.
            transpondContent = (ArrayList<ChatRecordEntity>) intent.getSerializableExtra("KEY_TRANSPOND_CONTENT");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_TRANSPOND_CONTENT")) {
            transpondContent = (ArrayList<ChatRecordEntity>) savedInstanceState.getSerializable("KEY_TRANSPOND_CONTENT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_standard_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before showProgress and initData, since both touch progressBar and
        // the list.
        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        initViews();
        showProgress();
        initData();
    }

    /**
     * 恢复之前的ImService实例
     */
    private void initData() {
        // The IM service is fetched on each view creation rather than kept across instances.
        imService = IMServiceManager.getInstance().getIMService();
        if (rootView == null) {
            return;
        }
        // Without a running IM service there is no group data, so the host activity is closed and
        // any event subscription dropped.
        if (imService == null) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            getActivity().finish();
            return;
        }
        groupManager = imService.getGroupManager();
        userManager = imService.getLoginManager();
        setupAdapter();
        // The singleton GroupManager is reset and reloaded after ConfigStore gets the login user
        // id, then the list is built from groupManager taken from the service.
        GroupManager.getInstance().reset();
        ConfigStore.getInstance().init(getActivity().getApplicationContext());
        ConfigStore.getInstance().setLoginUserId(LoginManager.getInstance().getLoginUserId());
        GroupManager.getInstance().loadGroups();
        refreshGroupList();
        // Registering last, as a sticky subscriber, means a stored GroupEvent is delivered right
        // away and refreshes the list filled just above.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * 初始化views
     */
    private void initViews() {
        setTopTitle(getString(R.string.group));
        listView = (ListView) rootView.findViewById(android.R.id.list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_list_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv_list_empty_title);
    }

    /**
     * group eventBus
     */
    public void onEventMainThread(GroupEvent event) {
        // Only member changes and info updates rebuild the list; any other group event is ignored
        // here.
        switch (event.getEvent()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
            case GROUP_INFO_UPDATED:
                refreshGroupList();
                break;
        }
    }

    /**
     * 显示进度
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys match the ones onCreate reads back.
        outState.putString("LEFT_TITLE", leftTitle);
        outState.putInt("KEY_SEND_MSG_TYPE", sendMsgType);
        outState.putSerializable("KEY_TRANSPOND_CONTENT", transpondContent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops events from refreshing views of a destroyed fragment.
        EventBus.getDefault().unregister(this);
        // A lookup still running is cancelled; load checks isCancelled between steps and stops
        // publishing.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    /**
     * 是否是平台群组
     */
    private boolean isPlatformGroup(GroupEntity groupEntity) {
        List<GroupEntity> list = GroupManager.getInstance().getPlatformGroups();
        // Membership uses GroupEntity equality against the manager's platform group list; an empty
        // list always answers false.
        return list.size() > 0 && list.contains(groupEntity);
    }

    @Override
    public void showShareDialog(final GroupEntity group) {
        // The preview text comes from the first pending record only.
        String message = FileUtils.getDisplayContent(transpondContent.get(0));
        String name = group.getName();
        // Long group names are cut to six characters plus an ellipsis, so a name such as "Weekend
        // Hikers" shows as "Weeken...".
        if (name.length() > 6) {
            name = name.substring(0, 6).concat("...");
        }
        dialog.withTitle(R.string.share).withDividerColor("#11000000")
                .withTitleColor(R.color.color_ff333333).withMessage(message + "<br />" + "给" + " " + name)
                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                .setCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein)
                .withButton1Text(getActivity().getString(R.string.tt_cancel))
                .withButton2Text(getActivity().getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a platform group a toast is shown and the dialog stays open; otherwise
                // shareToGroup dismisses it and starts the lookup.
                if (isPlatformGroup(group)) {
                    ToastUtils.makeText(getActivity(), String.format(getString(R.string.group_delete_for_platform), group.getName()), 0).show();
                } else {
                    shareToGroup(group);
                }
            }
        })
                .show();
    }

    @Override
    public void showTransportDialog(final GroupEntity group) {
        // Unlike the share dialog, the full group name is used and both values are placed through
        // a format string.
        String message = FileUtils.getDisplayContent(transpondContent.get(0));
        String name = group.getName();
        //显示dialog
        dialog.withTitle(R.string.chat_info_transport).withDividerColor("#11000000")
                .withTitleColor(R.color.color_ff333333).withMessage(String.format(getString(R.string.chat_transport_message), message, name))
                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                .setCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein)
                .withButton1Text(getActivity().getString(R.string.tt_cancel))
                .withButton2Text(getActivity().getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same platform-group gate as the share dialog, followed by the forward path
                // instead of the share path.
                if (isPlatformGroup(group)) {
                    ToastUtils.makeText(getActivity(), String.format(getString(R.string.group_delete_for_platform), group.getName()), 0).show();
                } else {
                    transportToGroup(group);
                }
            }
        })
                .show();
    }

    /**
     * 转发内容到群组
     */

    private void transportToGroup(final GroupEntity groupEntity) {
        // The confirm dialog is closed first because the same builder may be reused below for the
        // permission prompt.
        if (dialog.isShowing())
            dialog.dismiss();
        // Without the service or records nothing can be forwarded, so the activity closes without
        // setting a result.
        if (imService == null || transpondContent == null) {
            getActivity().finish();
            return;
        }
        // The callback runs only when the lookup publishes a pair; if load returns without
        // publishing, nothing happens and the user stays on the list.
        fetchUserDetail(groupEntity, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
            @Override
            public void onProgress(int progress, Pair<UserDetail, UserDetail>... value) {
                // The pair holds the current user's details first and the group creator's details
                // second, which this code names manager.
                if (value != null && value.length > 0 && value[0] instanceof Pair) {
                    if (groupEntity == null || getActivity().isFinishing())
                        return;
                    UserDetail promoter = value[0].first;
                    UserDetail manager = value[0].second;
                    // Forwarding goes ahead only when the checker answers CAN_CHAT; any other
                    // answer shows a one-button prompt and keeps the activity open.
                    if (ChatPermissionChecker.getInstance().checkChatPermission(groupEntity, promoter, manager) != ChatPermissionChecker.ChatPermission.CAN_CHAT) {
                        dialog.withTitle(getString(R.string.common_dialog_title_prompt)).withDividerColor("#11000000")
                                .withMessage(getString(R.string.chat_dialog_status_chat_limiting))
                                .withTitleColor(R.color.color_ff333333).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                                .setCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein)
                                .withButton1Text(getActivity().getString(R.string.tt_ok))
                                .setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // Records are forwarded one by one in list order to the chosen group.
                        for (int i = 0; i < transpondContent.size(); i++) {
                            imService.getMessageManager().forwardMessage(transpondContent.get(i), groupEntity);
                        }
                        ToastUtils.makeText(getActivity(), getString(R.string.chat_have_send), 0).show();
                        // RESULT_OK tells the caller that the records were sent before the
                        // activity closes.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        });

    }

    /**
     * Mirrors transportToGroup but also stops on an empty record list and shows a shared toast
     * instead of a sent one.
     */
    private void shareToGroup(final GroupEntity groupEntity) {

        if (dialog.isShowing())
            dialog.dismiss();
        // An empty list closes the activity here, before any lookup starts.
        if (imService == null || transpondContent == null || transpondContent.isEmpty()) {
            getActivity().finish();
            return;
        }
        fetchUserDetail(groupEntity, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
            @Override
            public void onProgress(int progress, Pair<UserDetail, UserDetail>... value) {
                if (value != null && value.length > 0 && value[0] instanceof Pair) {
                    if (groupEntity == null || getActivity().isFinishing())
                        return;
                    UserDetail promoter = value[0].first;
                    UserDetail manager = value[0].second;
                    if (ChatPermissionChecker.getInstance().checkChatPermission(groupEntity, promoter, manager) != ChatPermissionChecker.ChatPermission.CAN_CHAT) {
                        dialog.withTitle(getString(R.string.common_dialog_title_prompt)).withDividerColor("#11000000")
                                .withMessage(getString(R.string.chat_dialog_status_chat_limiting))
                                .withTitleColor(R.color.color_ff333333).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                                .setCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein)
                                .withButton1Text(getActivity().getString(R.string.tt_ok))
                                .setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        for (int i = 0; i < transpondContent.size(); i++) {
                            imService.getMessageManager().forwardMessage(transpondContent.get(i), groupEntity);
                        }
                        ToastUtils.makeText(getActivity(), getString(R.string.shared), 0).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Runs a background lookup that publishes a pair of current-user details and group-creator
     * details to the callback; load itself always returns null, so publish is the only way results
     * reach the caller.
     */
    private void fetchUserDetail(GroupEntity groupEntity, final ProgressCallback<Pair<UserDetail, UserDetail>> callback) {

        // Only one lookup runs at a time: a running one is cancelled before the field is replaced.
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
        }
        // A fresh task is built on each call because an AsyncTask instance can be executed only
        // once.
        this.loadTask = new AsyncLoadTask<>(getActivity());
        this.loadTask.setMode(1);
        this.loadTask.setLoadFunction(new AsyncLoadFunction<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>() {
            @Override
            public Pair<UserDetail, UserDetail> load(LoaderTask<GroupEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> task, GroupEntity groupEntity) throws Exception {

                // Cancellation is checked before each slow step so a cancelled task neither calls
                // the server nor publishes.
                if (groupEntity == null || task.isCancelled()) {
                    return null;
                }

                // The current user's details come from the user detail manager of the live IM
                // service, looked up by the login info's user id.
                UserDetail promoter = IMServiceManager.getInstance().getIMService().getUserDetailManager()
                        .getUserDetail(IMServiceManager.getInstance().getLoginInfo().getUserId());
                // When those details are missing, a load is started through UserCache and this run
                // publishes nothing, so the callback does not fire for this tap.
                if (promoter == null) {
                    //加载用户信息
                    UserCache.getInstance().loadUserDetail(LoginManager.getInstance().getLoginUserId());
                    return null;
                }

                // Without network access the lookup ends quietly, again without a callback.
                if (task.isCancelled() || !NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                    return null;
                }

                // Query parameters carry the login ticket, the service and method names, the
                // client type and the app version code.
                Map<String, Object> params = new HashMap<>();
                params.put("ticket", LoginManager.getInstance().getTicket());
                params.put("_s", "user");
                params.put("_m", "get_userDetailInfo");
                params.put("type", "w");
                params.put("device", "android");
                params.put("vercode", LoginManager.getInstance().getVersionCode());

                ApiService apiService = ApiClient.getInstance().retrofit.create(ApiService.class);

                Map<String, Object> data = new HashMap<>();
                // The requested user is the group's creator, sent as JSON in the form field named
                // data.
                data.put("userId", groupEntity.getCreatorId());

                FormBody.Builder builder = new FormBody.Builder();
                builder.a("data", JsonUtils.toJson(data));
                FormBody requestBody = builder.build();

                // retry counts attempts; the loop stops after a fourth attempt that neither
                // publishes nor throws.
                int retry = 0;
                // Each pass checks cancellation, so cancelling the task ends the retry loop before
                // the next request.
                while (task.isCancelled() == false) {

                    retry++;

                    Call<ResponseBody> res = apiService.invoke("https://api.service.example/api/w/invoke.htm", params, requestBody);
                    try {
                        final Response<ResponseBody> response = res.execute();
                        // An unsuccessful HTTP status falls through to the retry check and tries
                        // again.
                        if (response.isSuccessful()) {

                            try {

                                ResponseBody rs = response.body();
                                String result = new String(rs.bytes(), Charset.defaultCharset());
                                // The body is decoded with the platform default charset and parsed
                                // as a generic response whose data is a map.
                                ApiResponse<?, Map<String, Object>> ar = JsonUtils.fromJson(result, ApiResponse.class);
                                if (ar.success) {
                                    if (ar.data == null || task.isCancelled()) {
                                        return null;
                                    }
                                    // The data map is turned back into JSON and parsed as
                                    // UserDetail to get the creator's details.
                                    UserDetail creator = JsonUtils.fromJson(JsonUtils.toJson(ar.data), UserDetail.class);
                                    // Publishing the pair is what fires the callback; the method
                                    // then returns without further attempts.
                                    task.publish(new Pair<>(promoter, creator));
                                    return null;
                                }

                            } catch (com.google.a.p | IOException ex) {

                                // Parse or read failures on attempts 1, 2 and 4 are swallowed and
                                // retried; on attempt 3 the request URL without its query and the
                                // form body are logged before the error is rethrown.
                                if (retry == 3) {

                                    Request request = res.request();
                                    RequestBody copy = request.body();
                                    if (copy != null) {
                                        Buffer buffer = new Buffer();
                                        try {
                                            copy.writeTo(buffer);
                                        } catch (IOException io) {
                                            io.printStackTrace();
                                        }
                                        // The form body is copied into an in-memory buffer and
                                        // read as UTF-8 text so it can be logged.
                                        String json = buffer.readString(Charset.forName("UTF-8"));
                                        BuglyLog.i(RequestManager.class.getSimpleName(), "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + json);
                                    }
                                    throw ex;
                                }
                            }
                        }

                        // After four attempts the loop ends and load returns null with nothing
                        // published.
                        if (retry > 3) {
                            break;
                        }
                    } catch (IOException e) {
                        // 网络层错误
                        e.printStackTrace();
                        // A failure from execute, or an IOException rethrown from the
                        // third-attempt handler, leaves the load function at once without more
                        // retries.
                        throw e;
                    }
                }
                return null;
            }
        });

        // The callback must be set before execute so the first publish can reach it.
        this.loadTask.setProgressCallback(callback);
        // The group passed here is the argument load receives.
        this.loadTask.execute(groupEntity);
    }
}
