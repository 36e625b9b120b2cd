/*
 * Lets the user pick a friend, group or class contact to receive a list of chat messages, then
 * sends each message to that contact. The list holds the sorted friends after one or two synthetic
 * rows: a group-picker row (peer id -1), shown unless any message is a RemindMessage, and a
 * find-people row (peer id -2). Typing filters the shared adapter. Choosing a friend asks for
 * confirmation, then a background task loads the sender's and recipient's user details, and its
 * progress callback checks chat permission before dispatching. Sub-pickers use request code 1, and
 * an OK result from them closes this screen too.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncWork;
import com.fenvilin.letalk.async.ContextTask;
import com.fenvilin.letalk.async.ProgressCallback;
import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.entity.RemindMessage;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.ui.activity.base.ActivityDialogs;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.activity.group.GroupActivity;
import com.fenvilin.letalk.ui.activity.lesson.ClassContactActivity;
import com.fenvilin.letalk.ui.adapter.ContactAdapter2;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SortSideBar;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.DialogAnimation;
import com.tencent.bugly.crashreport.BuglyLog;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择分享的联系人或群
 */
public class TranspondActivity extends BaseActivity implements AdapterView.OnItemClickListener, SortSideBar.OnTouchingLetterChangedListener {

    /**
     * Taken from IMProxy in onCreate. When it is absent the screen finishes before any view setup,
     * so later methods can rely on it, though forwardTo checks it again.
     */
    private IMService imService;

    private SearchEditText searchEdit;
    private TextView cancelView;
    private ListView contactListView;
    private SortSideBar sideBar;
    private LeTalkEmptyView emptyView;
    private ContactAdapter2 contactAdapter;
    /**
     * One builder serves both the forward confirmation and the prompt notices. forwardTo dismisses
     * it before doing any work.
     */
    private DialogBuilder confirmDialog;

    /**
     * Background lookup of the sender's and recipient's details. Progress and result both carry a
     * pair of (sender detail, recipient detail). Only one runs at a time, because loadUserDetail
     * cancels a running one before starting another, and onDestroy cancels it as well.
     */
    private ContextTask<ContactEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> userDetailTask;


    /**
     * Decides whether the group-picker row sits at position 0. When it does, the find-people row
     * moves to position 1 and every real contact moves down one more row.
     */
    private boolean showGroupEntry = true;
    /**
     * Messages to forward, in send order. It starts empty so that size checks work when no extra
     * was passed.
     */
    private ArrayList<? extends ChatMessage> transpondContent = new ArrayList<>();

    /**
     * Saved state is read after the intent, so on recreation it wins over the intent's extra. The
     * service must exist before the list is built, because initContactList reads the friend list
     * from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("KEY_TRANSPOND_CONTENT")) {
            transpondContent = (ArrayList<? extends ChatMessage>) intent.getSerializableExtra("KEY_TRANSPOND_CONTENT");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_TRANSPOND_CONTENT")) {
            transpondContent = savedInstanceState.getParcelableArrayList("KEY_TRANSPOND_CONTENT");
        }
        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            finish();
            return;
        }
        // A single RemindMessage anywhere in the content hides the group-picker row. For example,
        // three messages with the second a RemindMessage leave only the find-people row above the
        // contacts.
        if (transpondContent.size() > 0) {
            for (ChatMessage chatMessage : transpondContent) {
                if (chatMessage instanceof RemindMessage) {
                    showGroupEntry = false;
                    break;
                }
            }
        }
        // Order matters: initViews creates the sidebar and empty view that initContactList fills
        // and updates.
        initTitleBar();
        initViews();
        initContactList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    /**
     * The content is stored under the same key onCreate checks, so a recreated screen keeps the
     * messages to forward.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_TRANSPOND_CONTENT", transpondContent);
    }

    private void initTitleBar() {
        setupToolbar();
        setToolbarTitle(getString(R.string.share), false);
    }

    /**
     * Looks up the views and wires the sidebar, scroll and search listeners. The confirmation
     * builder is created here once and reused for every dialog.
     */
    private void initViews() {
        searchEdit = (SearchEditText) findViewById(R.id.search_edit);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        contactListView = (ListView) findViewById(R.id.lv_contact);
        sideBar = (SortSideBar) findViewById(R.id.sidrbar);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        sideBar.setOnTouchingLetterChangedListener(this);
        sideBar.setTextView((TextView) findViewById(R.id.tv_sbar));
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 如果有输入法，当ListView滚动的时候，隐藏输入法
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //nothing
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes can arrive while the screen is closing. Both checks stop the
                // adapter and views from being touched then; isDestroyed exists only from API 17,
                // hence the version guard.
                if (isFinishing() || s == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                String str = s.toString().trim();
                // The query is trimmed first, so whitespace alone counts as empty. For example, "
                // " restores the full list.
                if (TextUtils.isEmpty(str)) {
                    // An empty query shows the sidebar and hides the cancel button.
                    // updateEmptyState may then hide the sidebar again when there are no real
                    // contacts.
                    sideBar.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.GONE);
                    contactAdapter.resetFilter();
                    int count2 = contactAdapter.getCount();
                    List<ContactEntity> contacts = null;
                    // Rows beyond the synthetic entries are needed before the list counts as
                    // non-empty. With no more rows than synthetic entries the no-contact state is shown.
                    if (count2 > (showGroupEntry ? 2 : 1)) {
                        contacts = contactAdapter.getFilteredContacts();
                    }
                    updateEmptyState(contacts, getString(R.string.no_contact));
                } else {
                    // INVISIBLE keeps the sidebar's layout space, unlike the GONE used on the
                    // empty-query path. The filtered list alone decides whether the no-result view
                    // shows.
                    sideBar.setVisibility(View.INVISIBLE);
                    cancelView.setVisibility(View.VISIBLE);
                    contactAdapter.applyFilter(str);
                    updateEmptyState(contactAdapter.getFilteredContacts(), getString(R.string.no_search_result));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //nothing
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // filter and restores the sidebar.
                searchEdit.setText("");
            }
        });
        confirmDialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
    }

    /**
     * Builds the adapter from the friend manager's sorted list, inserting the synthetic rows at
     * its front. The sidebar receives the same list, synthetic rows included.
     */
    private void initContactList() {
        List<ContactEntity> contacts = imService.getFriendManager().getSortedFriends();
        // 添加群聊功能
        if (showGroupEntry) {
            // The group row is a bare ContactEntity marked by peer id -1. It carries only a
            // display name.
            ContactEntity group = new ContactEntity();
            group.setPeerId(-1L);
            group.setMainName(getResources().getString(R.string.common_select_a_group));
            contacts.add(0, group);
        }
        // 添加查找用户功能
        ContactEntity searchData = new ContactEntity();
        searchData.setPeerId(-2L);
        searchData.setMainName(getString(R.string.address_book_class_grade_find_people));
        // Index 1 when the group row is present, so the find-people row follows it; otherwise
        // index 0.
        contacts.add(showGroupEntry ? 1 : 0, searchData);
        sideBar.setContacts(contacts);
        // 加载adapter
        contactAdapter = new ContactAdapter2(this, contacts);
        // 加载列表
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(this);
        int count = contactAdapter.getCount();
        List<ContactEntity> contacts2 = null;
        // Same threshold as the text watcher: more rows than synthetic entries means real contacts exist.
        if (count > (showGroupEntry ? 2 : 1)) {
            contacts2 = contactAdapter.getFilteredContacts();
        }
        updateEmptyState(contacts2, getString(R.string.no_contact));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen without forwarding.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Id 1 is the loading dialog that loadUserDetail hands to its task through setDialogId. Other
     * ids fall through to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = ActivityDialogs.createProgressDialog(this, false, R.string.common_loading);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interrupt lets the lookup's isCancelled checks end it early once the
        // screen is gone.
        if (userDetailTask != null && userDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            userDetailTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * While filtering, every position skips the picker branches and goes straight to confirmation.
     * Otherwise, with the group row shown, 0 opens GroupActivity and 1 opens ClassContactActivity;
     * without it, 0 opens ClassContactActivity. Any later position is a friend.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (contactAdapter.isFiltering()) {
            showTranspondDialog(i);
        } else {
            if (i == 0 && showGroupEntry) {
                Intent intent = new Intent(this, GroupActivity.class);
                // Hands the content on to the group picker. Request code 1 lets onActivityResult
                // close this screen when that picker returns OK.
                intent.putExtra("KEY_SEND_MSG_TYPE", 2);
                intent.putExtra("KEY_TRANSPOND_CONTENT", transpondContent);
                startActivityForResult(intent, 1);
            } else if ((i == 1 && showGroupEntry) || (i == 0 && !showGroupEntry)) {
                Intent intent = new Intent(this, ClassContactActivity.class);
                intent.putExtra("CLS_AND_GRADE_TYPE", 4);
                // The session key is built from the logged-in peer id with the same value 4 passed
                // as CLS_AND_GRADE_TYPE.
                intent.putExtra("chat_session_key", SessionKeyBuilder.
                        buildSessionKey(IMLoginManager.getInstance().getPeerId(), 4));
                intent.putExtra("KEY_TRANSPOND_CONTENT", transpondContent);
                startActivityForResult(intent, 1);
            } else {
                showTranspondDialog(i);
            }
        }
    }

    /**
     * Reads the contact from the adapter's filtered list at the clicked position. The dialog only
     * confirms; forwardTo does the sending.
     */
    private void showTranspondDialog(int position) {
        final ContactEntity contact = contactAdapter.getFilteredContacts().get(position);
        // The summary shows only the first message. With no content, forwardTo closes the screen.
        if (transpondContent == null || transpondContent.isEmpty()) {
            forwardTo(contact);
            return;
        }
        String message = StringUtils.getMessageText(transpondContent.get(0));
        String name = UserNameUtils.getDisplayName(contact);
        // Names longer than six characters are cut to six plus "...". For example, an eight-letter
        // name keeps its first six; names of six or fewer show whole.
        if (name.length() > 6) {
            name = name.substring(0, 6) + "...";
        }
        // The first message's text and the shortened name fill the chat_transport_message format,
        // in that order.
        confirmDialog.setDialogTitle(getString(R.string.chat_info_transport)).
                setMaskColor("#11000000").setTitleColor(R.color.color_ff333333).
                setMessage(String.format(getString(R.string.chat_transport_message), message, name)).
                setMessageColor(R.color.color_ff5a5a5a).
                setButtonColor("#FFFFFF").
                setDialogCancelable(true).
                setDuration(100).setAnimation(DialogAnimation.Fadein).
                setNegativeText(getString(R.string.tt_cancel)).
                setPositiveText(getString(R.string.tt_ok)).
                setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }).
                setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming starts the lookup. Cancelling only dismisses, leaving the
                        // screen open for another pick.
                        forwardTo(contact);
                    }
                }).show();
    }


    /**
     * Forwards only after loadUserDetail publishes both details; empty content or a missing
     * service closes the screen without sending. If nothing is published, for example because the
     * sender's detail is not stored yet or the response has no detail, nothing is sent and the
     * screen stays open.
     */
    private void forwardTo(final ContactEntity target) {
        if (confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (imService == null || transpondContent == null || transpondContent.isEmpty()) {
            finish();
            return;
        }
        loadUserDetail(target,
                new ProgressCallback<Pair<UserDetail, UserDetail>>() {
                    @Override
                    public void onProgress(int progress, Pair<UserDetail, UserDetail>... result) {
                        // The pair and the screen state are checked because progress arrives after
                        // a background lookup, and the user may have left meanwhile.
                        if (result != null && result.length > 0 && (result[0] instanceof Pair<?, ?>) && target != null) {
                            if (isFinishing()) {
                                return;
                            }
                            UserDetail userDetail = result[0].first;
                            UserDetail otherUserDetail = result[0].second;
                            // Only a detail for this same target is acted on; a pair for another
                            // user is ignored.
                            if (target.getPeerId() == otherUserDetail.userId) {
                                //如果是和自己聊天的话
                                if (otherUserDetail.userId == IMLoginManager.getInstance().getPeerId()) {
                                    showPromptDialog(
                                            getString(R.string.common_dialog_title_prompt),
                                            getString(R.string.chat_dialog_no_transport_myself_message));
                                } else if (IMMessageManager.getInstance().checkChatPermission(userDetail,
                                        otherUserDetail) == IMMessageManager.ChatPermission.CAN_CHAT) {
                                    // Each message is dispatched to the target in list order, then
                                    // a toast confirms and the screen closes. Any permission other
                                    // than CAN_CHAT shows the chat-limiting prompt instead and
                                    // sends nothing.
                                    for (int i = 0; i < transpondContent.size(); i++) {
                                        imService.getMessageManager().dispatchMessageWithGroup(transpondContent.get(i), target);
                                    }
                                    ToastUtils.makeText(TranspondActivity.this, getString(R.string.chat_have_send), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    showPromptDialog(
                                            getString(R.string.common_dialog_title_prompt),
                                            getString(R.string.chat_dialog_status_chat_limiting));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 获取该聊天最新的详细的信息以下几个问题的回答
     * 1. 请问你是谁？ --> 个人信息(前)
     * 2. 你要和谁聊天（id） --> 个人信息(后)
     */
    private void loadUserDetail(final ContactEntity contactEntity, final ProgressCallback<Pair<UserDetail, UserDetail>> callback) {
        // Cancelling a running lookup first keeps a single one in flight; the new task then
        // replaces the field.
        if (userDetailTask != null && userDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            userDetailTask.cancel(true);
        }
        // The task is bound to this activity and given dialog id 1, the loading dialog built in
        // onCreateDialog.
        userDetailTask = new ContextTask<>(this);
        userDetailTask.setDialogId(1);
        userDetailTask.setWork(new AsyncWork<ContactEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>() {
            @Override
            public Pair<UserDetail, UserDetail> call(TaskController<ContactEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> controller, ContactEntity entity) throws Exception {
                // Every exit returns null, so the task's result carries nothing. Detail pairs
                // reach the callback only through publishProgress.
                if (entity == null || controller.isCancelled()) {
                    return null;
                }
                IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
                if (loginManager != null) {
                    // The sender's own detail comes from the local session store. Without it, the
                    // code asks UserDetailManager for it and ends with nothing published, so this
                    // attempt sends nothing.
                    UserDetail fromUserDetail = IMProxy.getInstance().getIMService().getDbSessionManager().getUserDetail(loginManager.getPeerId());
                    if (fromUserDetail == null) {
                        // 请求登录用户的详细信息
                        UserDetailManager.getInstance().requestUserDetail(IMLoginManager.getInstance().getPeerId());
                        return null;
                    }
                    if (controller.isCancelled()) {
                        return null;
                    }
                    ///先加载本地缓存
                    String localUserInfo = entity.getLocalPath();
                    if (!TextUtils.isEmpty(localUserInfo)) {
                        File file = new File(localUserInfo);
                        if (file.exists() && file.isFile()) {
                            BufferedSource source = Okio.buffer(Okio.source(file));
                            String info = source.readUtf8();
                            source.close();
                            UserDetail userDetail = JsonParser.fromJson(info, UserDetail.class);
                            if (controller.isCancelled()) {
                                return null;
                            }
                            // A cached detail is delivered only while the network is unavailable
                            // and it parsed, and then no network request follows. With network, the
                            // cache is skipped and the latest detail is requested.
                            if (userDetail != null && !NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                                //如果网络不应在继续执行网络请求当前线程也将被释放
                                controller.publishProgress(new Pair<>(fromUserDetail, userDetail));
                                return null;
                            }
                        }
                    }
                    // Reached with the network available, or offline with no usable cache. In the
                    // offline case this check fails and nothing is published.
                    if (NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                        //加载网络最新的信息
                        HashMap<String,Object> params = new HashMap<String, Object>();
                        // Fixed routing fields, the login token and the app version go as
                        // parameters. The recipient id goes in the form body as JSON under "data",
                        // for example {"userId":123}.
                        params.put("ticket",IMLoginManager.getInstance().getToken());
                        params.put("_s","user");
                        params.put("_m","get_userDetailInfo");
                        params.put("type","w");
                        params.put("device","android");
                        params.put("vercode",IMLoginManager.getInstance().getVersion2());

                        HttpApi httpApi = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
                        Map<String, Object> dataParams = new HashMap<>();
                        dataParams.put("userId", entity.getPeerId());
                        FormBody.Builder bodyBuilder = new FormBody.Builder();
                        bodyBuilder.add("data", JsonParser.toJson(dataParams));
                        RequestBody body = bodyBuilder.build();
                        // count numbers the attempts from 1. An unsuccessful response, or a false
                        // isSuccess, leads to another attempt while count is at most 3, so up to
                        // four attempts run before returning null. A parse or read failure on the
                        // third attempt is logged and rethrown; on other attempts it is treated
                        // like an unsuccessful response. A failure of execute itself is rethrown
                        // at once.
                        int count = 0;
                        while (!controller.isCancelled()) {
                            count++;
                            Call<ResponseBody> call = httpApi.postBody("https://api.chatservice.example/api/w/invoke.htm", params, body);
                            try {
                                Response<ResponseBody> response = call.execute();
                                if (response.isSuccessful()) {
                                    try {
                                        // The body bytes are decoded with the platform default
                                        // charset.
                                        String result = new String(response.body().bytes(), Charset.defaultCharset());
                                        UserDetailResponse userDetailResponse = JsonParser.parseResult(result, UserDetailResponse.class);
                                        if (userDetailResponse.isSuccess) {
                                            // A success without a detail, or cancellation, ends
                                            // the lookup with nothing published.
                                            if (userDetailResponse.userDetail == null || controller.isCancelled()) {
                                                return null;
                                            }
                                            // The pair is published before the cache file and
                                            // friend record are written, so the caller receives it
                                            // first.
                                            controller.publishProgress(new Pair<>(fromUserDetail, userDetailResponse.userDetail));
                                            // The refreshed detail is cached as JSON in the cache
                                            // dir's user folder, in a file named user_ plus the
                                            // peer id. The contact's local path then points at it,
                                            // so a later offline lookup can read it.
                                            File dir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
                                            if (!dir.exists()) {
                                                dir.mkdir();
                                            }
                                            UserDetail newDetail = userDetailResponse.userDetail;
                                            if (entity == null) {
                                                entity = new ContactEntity();
                                            }
                                            try {
                                                File localFile = new File(dir, "user_" + entity.getPeerId());
                                                if (!localFile.exists()) {
                                                    localFile.createNewFile();
                                                }
                                                BufferedSink bufferedSink = Okio.buffer(Okio.sink(localFile));
                                                bufferedSink.writeUtf8(JsonParser.toJson(userDetailResponse.userDetail));
                                                bufferedSink.flush();
                                                bufferedSink.close();
                                                entity.setLocalPath(localFile.getAbsolutePath());
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            ///更新数据库
                                            entity.setPeerId(userDetailResponse.userDetail.userId);
                                            if (!IMProxy.getInstance().getMsgService().getUserMap().containsKey(newDetail.userId)) {
                                                entity.setStatus(-1);
                                            }
                                            entity.setAvatar(newDetail.photoUrl);
                                            entity.setMainName(newDetail.nick);
                                            entity.setRealName(newDetail.userName);
                                            entity.setLeId(newDetail.loginName);
                                            entity.setSex(newDetail.sex);
                                            IMProxy.getInstance().getMsgService().updateFriend(entity);
                                            return null;
                                        }
                                    } catch (JsonParseException e) {
                                        //解析错误
                                        if (count == 3) {
                                            // On the third parse failure, the URL without its
                                            // query and the form body are logged, then the
                                            // exception is rethrown, ending the lookup with an
                                            // exception.
                                            Request request = call.request();
                                            RequestBody requestBody = request.body();
                                            if (requestBody != null) {
                                                Buffer buffer = new Buffer();
                                                try {
                                                    requestBody.writeTo(buffer);
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                BuglyLog.i(IMContactManager.class.getSimpleName(), "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + buffer.readString(Charset.forName("UTF-8")));
                                            }
                                            throw e;
                                        }
                                    } catch (IOException e) {
                                        //io错误
                                        if (count == 3) {
                                            Request request = call.request();
                                            RequestBody requestBody = request.body();
                                            if (requestBody != null) {
                                                Buffer buffer = new Buffer();
                                                try {
                                                    requestBody.writeTo(buffer);
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                BuglyLog.i(IMContactManager.class.getSimpleName(), "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + buffer.readString(Charset.forName("UTF-8")));
                                            }
                                            throw e;
                                        }
                                    }
                                }
                                // Reached after a non-success response or a swallowed failure on
                                // an earlier attempt.
                                if (count <= 3) {
                                    continue;
                                }
                                return null;
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                throw e2;
                            }
                        }
                    }
                }
                return null;
            }
        });
        userDetailTask.setProgressCallback(callback);
        userDetailTask.execute(contactEntity);
    }

    /**
     * Only the first character of the touched letter is used. A position of -1 means no contact
     * starts with it, and the list then stays where it is.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        int position = contactAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            contactListView.setSelection(position);
        }
    }

    /**
     * 更新空画面状态
     */
    private void updateEmptyState(List<ContactEntity> contacts, String emptyTitle) {
        // A null list, as passed when only synthetic rows exist, counts as empty. The empty state
        // also hides the sidebar, overriding the visibility the text watcher set.
        if (contacts == null || contacts.isEmpty()) {
            emptyView.show(R.drawable.ic_empty_content, emptyTitle);
            sideBar.setVisibility(View.GONE);
        } else {
            emptyView.hide();
            sideBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers use request code 1, so an OK from either closes this screen. Other results
        // leave it open for another choice.
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
        }
    }

    /**
     * Reuses the shared builder for a notice whose negative button, labelled OK, only dismisses
     * it.
     */
    private void showPromptDialog(String title, String content) {
        confirmDialog.setDialogTitle(title).
                setMaskColor("#11000000").
                setMessage(content).
                setTitleColor(R.color.color_ff333333).
                setMessageColor(R.color.color_ff5a5a5a).
                setButtonColor("#FFFFFF").
                setDialogCancelable(true).
                setDuration(100).setAnimation(DialogAnimation.Fadein).
                setNegativeText(getString(R.string.tt_ok)).
                setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }).show();
    }
}
