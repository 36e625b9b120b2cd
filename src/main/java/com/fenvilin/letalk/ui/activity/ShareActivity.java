/*
 * Lets the user forward one chat message to a friend, to a group or to a classmate. On creation it
 * takes the content from a link query parameter, a serializable extra or saved state. It then
 * shows the sorted friend list, with two entry rows put in front, and a search box filters that
 * list. Tapping an entry row hands the content to another screen and closes this one when that
 * screen returns OK. Tapping a friend asks for confirmation, then a background task loads both
 * users' details, from a cached file when offline or over HTTP otherwise. The details arrive
 * through a progress callback, which checks for self-forwarding and chat permission before it
 * dispatches the message and closes.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.Html;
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

import com.meltavel.log.watcher.Debugger;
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
import com.fenvilin.letalk.http.entity.share.Share;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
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
import com.fenvilin.libs.view.effects.DialogAnimation;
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
 * 转发
 */
public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener, SortSideBar.OnTouchingLetterChangedListener {
    private SearchEditText searchEdit;
    private TextView cancelText;

    private LeTalkEmptyView emptyView;

    private ListView contactList;
    /**
     * Holds the friend list with the two entry rows at positions 0 and 1, plus the current search
     * filter that onItemClick and showShareConfirm consult.
     */
    private ContactAdapter2 contactAdapter;
    /**
     * Obtained once in onCreate; the activity finishes at once if it is absent, so later code can
     * rely on it being set.
     */
    private IMService imService;
    private SortSideBar sideBar;

    /**
     * One builder reused for both the share confirmation and the prompt dialogs, so each use
     * reconfigures it before show().
     */
    private DialogBuilder tipDialog;

    /**
     * The single message being forwarded: set in handleIntent, saved in onSaveInstanceState, and
     * read by showShareConfirm and shareTo.
     */
    private ChatMessage shareContent;
    /**
     * Reused one-element list that is cleared and refilled on each entry-row tap, so the extra
     * always carries just the current content.
     */
    private ArrayList<ChatMessage> contentList = new ArrayList<>();

    /**
     * Type parameters are the input contact and a pair of (own detail, target detail) for both
     * progress and result; at most one lookup runs, since a new fetch and onDestroy both cancel a
     * running one.
     */
    private ContextTask<ContactEntity,Pair<UserDetail,UserDetail>,Pair<UserDetail,UserDetail>> userDetailTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the IM service the friend list and the sending step cannot work, so the activity
        // closes before any view is set up; the return keeps later steps from dereferencing null.
        imService = IMProxy.getInstance().getIMService();
        if (null == imService) {
            finish();
            return;
        }
        initToolbar();
        initViews();
        initContactList();
        // Content is resolved after the views and list exist; if it cannot be resolved the
        // activity finishes with the screen already built.
        handleIntent(savedInstanceState);
    }

    /**
     * 获取传递的内容并转换
     */
    private void handleIntent(Bundle savedInstanceState) {
        // Sources are the link data, then the extra, then saved state; because saved state is
        // checked last, it overrides the other two on recreation.
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (null != data) {
            String content = data.getQueryParameter("content");
            if (TextUtils.isEmpty(content)) {
                ToastUtils.makeText(this,getString(R.string.share_not_support),Toast.LENGTH_SHORT).show();
                finish();
            }
            // A link's content parameter is parsed into a Share, serialized back to JSON inside a
            // ShareMessage, and the share's type becomes the message display type.
            Share share = Share.getShare(content);
            ShareMessage shareMessage = new ShareMessage();
            shareMessage.setContent(JsonParser.toJson(share));
            shareMessage.setDisplayType(share.getType());
            shareContent = shareMessage;

        }else if (intent.hasExtra("KEY_TRANSPOND_CONTENT")){
            shareContent = (ChatMessage) intent.getSerializableExtra("KEY_TRANSPOND_CONTENT");
        }

        // After recreation the content stored by onSaveInstanceState wins, even when the intent
        // also carries content.
        if (null != savedInstanceState && savedInstanceState.containsKey("KEY_TRANSPOND_CONTENT")){
            shareContent = (ChatMessage) savedInstanceState.getSerializable("KEY_TRANSPOND_CONTENT");
        }

        // If none of the three sources produced content, the user gets a failure toast and the
        // screen closes.
        if (shareContent == null) {
            ToastUtils.makeText(this,getString(R.string.share_fail),Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the content under the same key handleIntent reads, so a recreated activity keeps
        // what was being forwarded.
        outState.putSerializable("KEY_TRANSPOND_CONTENT",shareContent);
    }

    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.share),false);
    }

    private void initViews() {
        searchEdit = (SearchEditText) findViewById(R.id.search_edit);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        contactList = (ListView) findViewById(R.id.lv_contact);
        sideBar = (SortSideBar) findViewById(R.id.sidrbar);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        sideBar.setOnTouchingLetterChangedListener(this);
        sideBar.setTextView((TextView) findViewById(R.id.tv_sbar));
        // Any scroll state change hides the soft keyboard opened by the search box.
        contactList.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text callbacks can still arrive while the activity is closing; these guards stop
                // them from touching the adapter then.
                if (isFinishing()) {
                    return;
                }

                if (s == null) {
                    return;
                }

                // isDestroyed exists only from API 17, so the check runs only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && isDestroyed()) {
                    return;
                }

                // Trimming makes a whitespace-only query count as empty, which restores the full
                // list.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    sideBar.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.GONE);
                    contactAdapter.resetFilter();
                    // A count above 2 means at least one real friend besides the two entry rows;
                    // with zero friends the count is 2, null is passed, and the no-contact empty
                    // view appears with the side bar hidden.
                    List<ContactEntity> filterContacts = contactAdapter.getCount() > 2 ? contactAdapter.getFilteredContacts() : null;
                    updateEmptyView(filterContacts, getString(R.string.no_contact));
                } else {
                    sideBar.setVisibility(View.INVISIBLE);
                    cancelText.setVisibility(View.VISIBLE);
                    // While a keyword is set, the side bar is hidden and the empty view switches
                    // to the no-search-result text when the filtered list is empty.
                    contactAdapter.applyFilter(keyword);
                    updateEmptyView(contactAdapter.getFilteredContacts(), getString(R.string.no_search_result));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty keyword, which resets the
                // filter and restores the side bar.
                searchEdit.setText("");
            }
        });

        tipDialog = new DialogBuilder(this,R.style.LeTalk_Dialog);
    }

    private void initContactList() {
        // The sorted friend list is changed in place: two placeholder contacts go to positions 0
        // and 1, the positions onItemClick treats as entry rows.
        List<ContactEntity> contactEntities = imService.getFriendManager().getSortedFriends();
        // two entry rows on top of the friends: pick a group, pick from class/grade
        ContactEntity groupEntity = new ContactEntity();
        // Negative peer ids keep these rows apart from real users; fetchUserDetail only issues its
        // HTTP lookup for ids above zero.
        groupEntity.setPeerId(-1);
        groupEntity.setMainName(getResources().getString(R.string.common_select_a_group));
        ContactEntity classEntity = new ContactEntity();
        classEntity.setPeerId(-2);
        classEntity.setMainName(getString(R.string.address_book_class_grade_find_people));
        contactEntities.add(0,groupEntity);
        contactEntities.add(1,classEntity);
        // The side bar gets the same list, entry rows included, to build its letter sections.
        sideBar.setContacts(contactEntities);
        contactAdapter = new ContactAdapter2(this,contactEntities);
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(this);
        List<ContactEntity> filterContacts = contactAdapter.getCount() > 2 ? contactAdapter.getFilteredContacts() : null;
        updateEmptyView(filterContacts, getString(R.string.no_contact));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the toolbar home item is handled here; anything else goes to the superclass.
        final int itemId = item.getItemId();
        boolean success = false;

        switch (itemId){
            case android.R.id.home:
                success=  true;
                finish();
                break;
        }
        // Returns true when the home item closed the screen, otherwise whatever the superclass
        // reports.
        return (success ? success : super.onOptionsItemSelected(item));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id){
            case 1:
                // Dialog id 1 is the id fetchUserDetail gives its ContextTask, so this progress
                // dialog with the loading text belongs to the user-detail lookup.
                dialog = ActivityDialogs.createProgressDialog(this,false,R.string.common_loading);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }


    @Override
    protected void onDestroy() {
        // Cancelling with interruption stops a pending lookup from working on after the screen is
        // gone; the progress callback also checks isFinishing.
        if (null != userDetailTask && userDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            userDetailTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While a search filter is active, every tap goes straight to confirmation, using the
        // position within the filtered list.
        if (contactAdapter.isFiltering()) {
            showShareConfirm(position);
        } else {
            // The list is refilled with the current content before it is handed to the next
            // screen.
            contentList.clear();
            contentList.add(shareContent);
            if (position == 0){//选择群组
                Intent intent = new Intent(this,GroupActivity.class);
                // Both entry screens use request code 1, which onActivityResult watches for.
                intent.putExtra("KEY_SEND_MSG_TYPE",1);
                intent.putExtra("KEY_TRANSPOND_CONTENT", contentList);
                startActivityForResult(intent,1);
            }else if (position == 1){//选择同班同年级同学
                Intent intent = new Intent(this,ClassContactActivity.class);
                intent.putExtra("CLS_AND_GRADE_TYPE",3);
                // The classmate screen also gets a session key built from the logged-in user's
                // peer id.
                String sessionKey = SessionKeyBuilder.buildSessionKey(IMLoginManager.getInstance().getPeerId(),4);
                intent.putExtra("chat_session_key",sessionKey);
                intent.putExtra("KEY_TRANSPOND_CONTENT", contentList);
                startActivityForResult(intent,1);
            }else{
                showShareConfirm(position);
            }

        }
    }

    private void showShareConfirm(int position) {
        // The tapped position indexes the adapter's filtered contacts.
        final ContactEntity contact = (ContactEntity) contactAdapter.getFilteredContacts().get(position);
        String content = StringUtils.getMessageText(shareContent);
        String userName = UserNameUtils.getDisplayName(contact);
        // Long names are cut to six characters plus an ellipsis, for example "abcdefgh" becomes
        // "abcdef...".
        if (userName.length() > 6) {
            userName = userName.substring(0, 6).concat("...");
        }
        tipDialog.withTitle(R.string.share)
                .withDividerColor("#11000000")
                .withTitleColor(R.color.color_ff333333)
                .withMessage(Html.fromHtml(content + "<br />给 " + userName))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelableOnTouchOutside(true)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withNegativeText(getString(R.string.tt_cancel))
                .withPositiveText(getString(R.string.tt_ok))
                .setNegativeClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                })
                .setPositiveClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the positive button starts the send; the negative button just
                        // dismisses the dialog.
                        shareTo(contact);
                    }
                })
                .show();
    }

    private void shareTo(final ContactEntity target) {
        // The confirmation is closed first so the same builder is free for a later prompt dialog.
        if (tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        // Without the service or content nothing can be sent, so the screen simply closes.
        if (imService == null || shareContent == null) {
            finish();
            return;
        }

        fetchUserDetail(target,new ProgressCallback<Pair<UserDetail,UserDetail>>() {
            @Override
            public void onProgress(int progress, Pair<UserDetail, UserDetail>... values) {
                // The progress value must be a pair, and the screen must still be open, before any
                // check or send happens.
                if (values != null && values.length>0 && values[0] instanceof  Pair && target != null && !isFinishing()){
                    UserDetail my = values[0].first;
                    UserDetail friend = values[0].second;
                    // A result whose friend id differs from the tapped contact is ignored, so a
                    // late answer from an earlier lookup cannot send to the wrong person.
                    if (target.getPeerId() != friend.userId){
                        return;
                    }
                    // Forwarding to oneself is refused with a prompt instead of a send.
                    if (friend.userId == IMLoginManager.getInstance().getPeerId()){
                        showPromptDialog(getString(R.string.common_dialog_title_prompt),getString(R.string.chat_dialog_no_transport_myself_message));
                        return;
                    }

                    // Anything other than CAN_CHAT from the permission check between the two users
                    // ends with a limit prompt and no send.
                    if (IMMessageManager.getInstance().checkChatPermission(my,friend) != IMMessageManager.ChatPermission.CAN_CHAT){
                        showPromptDialog(getString(R.string.common_dialog_title_prompt),getString(R.string.chat_dialog_status_chat_limiting));
                        return;
                    }

                    // Only after every check passes is the content dispatched to the target,
                    // followed by a toast and closing the screen.
                    imService.getMessageManager().dispatchMessageWithGroup(shareContent,target);
                    ToastUtils.makeText(ShareActivity.this,getString(R.string.shared),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * 获取联系人详细信息
     */
    private void fetchUserDetail(ContactEntity contactEntity, ProgressCallback<Pair<UserDetail,UserDetail>> callback){
        // Cancels a lookup still running from an earlier tap before a new one replaces it.
        if (null != userDetailTask && userDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            userDetailTask.cancel(true);
        }
        userDetailTask = new ContextTask<>(this);
        // Id 1 matches the loading dialog that onCreateDialog builds.
        userDetailTask.setDialogId(1);
        userDetailTask.setWork(new AsyncWork<ContactEntity, Pair<UserDetail,UserDetail>, Pair<UserDetail,UserDetail>>() {
            @Override
            public Pair<UserDetail,UserDetail> call(TaskController<ContactEntity, Pair<UserDetail,UserDetail>, Pair<UserDetail,UserDetail>> controller, ContactEntity entity) throws Exception {
                // Each stage rechecks cancellation, so a cancelled task returns null without
                // publishing anything.
                if (null != entity && !controller.isCancelled()){
                    IMLoginManager im = IMProxy.getInstance().getLoginService();
                    if (null != im){
                        // The user's own detail comes from the local database; when it is missing,
                        // a request is made and the task ends with no progress, so this tap sends
                        // nothing.
                        UserDetail my = IMProxy.getInstance().getIMService().getDbSessionManager().getUserDetail(im.getPeerId());
                        if (my == null) {
                            UserDetailManager.getInstance().requestUserDetail(Long.valueOf(IMLoginManager.getInstance().getPeerId()));
                        }else if (!controller.isCancelled()){
                            // offline: fall back to the cached detail of the contact
                            if (!TextUtils.isEmpty(entity.getLocalPath())){
                                // A contact's local path leads to an earlier cached detail, read
                                // only when it exists and is a regular file.
                                File contactFile = new File(entity.getLocalPath());
                                if (contactFile.exists() && contactFile.isFile()) {
                                    // The source is closed right after reading. The parse result
                                    // is published only when it is not null.
                                    BufferedSource jsource =  Okio.buffer(Okio.source(contactFile));
                                    String jsonCache = jsource.readUtf8();
                                    jsource.close();
                                    UserDetail contact = JsonParser.fromJson(jsonCache,UserDetail.class);
                                    if (controller.isCancelled()){
                                        return null;
                                    }
                                    // The cached detail is published only when the network is
                                    // unavailable; with a network the code goes on to a fresh HTTP
                                    // fetch even if the cache parsed.
                                    if (contact != null && !NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())){
                                        controller.publishProgress(new Pair<>(my,contact));
                                        return null;
                                    }
                                }
                            }

                            if (NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                                // Only positive peer ids are queried; the placeholder rows and
                                // zero ids end up in the log branch below.
                                if (entity.getPeerId() > 0) {
                                    // Request parameters carry the login token, service and method
                                    // selectors, client type, platform and version code, and the
                                    // form field data holds JSON with the user id; for peer id 42
                                    // that is {"userId":42}.
                                    Map<String, Object> paramMap = new HashMap<>();
                                    paramMap.put("ticket", IMLoginManager.getInstance().getToken());
                                    paramMap.put("_s", "user");
                                    paramMap.put("_m", "get_userDetailInfo");
                                    paramMap.put("type", "w");
                                    paramMap.put("device", "android");
                                    paramMap.put("vercode", IMLoginManager.getInstance().getVersion2());
                                    HttpApi httpApi = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
                                    Map<String, Object> objectMap = new HashMap();
                                    objectMap.put("userId", entity.getPeerId());
                                    FormBody.Builder formBuilder = new FormBody.Builder();
                                    formBuilder.add("data", JsonParser.toJson(objectMap));
                                    FormBody requestForm = formBuilder.build();

                                    int retryCount = 0;

                                    // up to three more attempts while the response can't be parsed
                                    while (!controller.isCancelled()){

                                        // The counter goes up before each call, so the first
                                        // attempt runs with retryCount equal to 1.
                                        retryCount++;

                                        Call<ResponseBody> callResponse = httpApi.postBody("https://api.service.example/api/w/invoke.htm", paramMap, requestForm);
                                        try {
                                            // The call runs synchronously on the task thread; a
                                            // network IOException here skips the retry and is
                                            // rethrown below.
                                            Response<ResponseBody> bodyResponse = callResponse.execute();
                                            if (bodyResponse.isSuccessful()) {
                                                try {
                                                    // The response body is decoded with the platform
                                                    // default charset before JSON parsing.
                                                    UserDetailResponse userDetailResponse = JsonParser.parseResult(new String(bodyResponse.body().bytes(), Charset.defaultCharset()), UserDetailResponse.class);
                                                    if (userDetailResponse.isSuccess) {
                                                        // A successful response without a detail ends the
                                                        // task with no progress, so nothing is sent.
                                                        if (userDetailResponse.userDetail == null){
                                                            return null;
                                                        }

                                                        if (controller.isCancelled()){
                                                            return null;
                                                        }

                                                        // Progress is published before the cache write, so
                                                        // the send callback does not wait on disk I/O.
                                                        controller.publishProgress(new Pair<>(my,userDetailResponse.userDetail));

                                                        // cache the detail and update the stored contact
                                                        File file = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
                                                        // Creates the user folder inside the app cache
                                                        // directory if it is missing.
                                                        if (!file.exists()) {
                                                            file.mkdir();
                                                        }
                                                        // One cache file per peer, named user_ plus the id;
                                                        // peer 42 maps to cache/user/user_42, and each fetch
                                                        // overwrites it.
                                                        File contactFile = new File(file, "user_" + entity.getPeerId());
                                                        if (!contactFile.exists()) {
                                                            contactFile.createNewFile();
                                                        }
                                                        BufferedSink source = Okio.buffer(Okio.sink(contactFile));
                                                        source.writeUtf8(JsonParser.toJson(userDetailResponse.userDetail));
                                                        source.flush();
                                                        source.close();

                                                        UserDetail userDetail1 = userDetailResponse.userDetail;
                                                        if (entity == null) {
                                                            entity = new ContactEntity();
                                                        }
                                                        // The contact entity is refreshed from the fetched
                                                        // detail and stored through updateFriend; its local
                                                        // path points to the cache file, so later offline
                                                        // lookups can read it.
                                                        entity.setPeerId(userDetailResponse.userDetail.userId);
                                                        // Contacts the message service does not hold in its
                                                        // user map get status -1.
                                                        if (!IMProxy.getInstance().getMsgService().getUserMap().containsKey(userDetail1.userId)) {
                                                            entity.setStatus(-1);
                                                        }
                                                        entity.setAvatar(userDetail1.photoUrl);
                                                        entity.setMainName(userDetail1.nick);
                                                        entity.setRealName(userDetail1.userName);
                                                        entity.setLeId(userDetail1.loginName);
                                                        entity.setSex(userDetail1.sex);
                                                        entity.setLocalPath(contactFile.getAbsolutePath());
                                                        IMProxy.getInstance().getMsgService().updateFriend(entity);


                                                        return null;
                                                    }
                                                } catch (com.google.gson.JsonParseException | IOException e) {
                                                    // Parse failures on attempts 1 and 2 loop again; on
                                                    // attempt 3 the request URL, stripped of its query,
                                                    // and the form body are written to the crash-report
                                                    // log and the exception is rethrown.
                                                    if (retryCount == 3) {
                                                        Request request = callResponse.request();
                                                        RequestBody requestBody = request.body();
                                                        if (requestBody != null){
                                                            Buffer buffer = new Buffer();
                                                            try {
                                                                // The request body is copied into a buffer so it can
                                                                // be logged as UTF-8 text; if copying fails the
                                                                // logged body is empty.
                                                                requestBody.writeTo(buffer);
                                                            } catch (IOException ee) {
                                                                ee.printStackTrace();
                                                            }
                                                            BuglyLog.i(IMContactManager.class.getSimpleName(), "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + buffer.readString(Charset.forName("UTF-8")));
                                                        }
                                                        throw e;
                                                    }
                                                }
                                            }

                                            // An unsuccessful HTTP status, or isSuccess false,
                                            // falls through to here, so such responses repeat
                                            // until the fourth call makes retryCount 4 and the
                                            // loop stops.
                                            if (retryCount > 3) {
                                                break;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            throw e;
                                        }

                                    }
                                    return null;

                                }else{
                                    // Non-positive peer ids are only logged; the task ends without
                                    // progress.
                                    Debugger.e("ShareActivity","getUserDetail userId is 0");
                                }
                            }
                        }

                    }
                }
                // All paths return null; results reach the caller only through publishProgress.
                return null;
            }
        });
        // The callback is attached before execute, so progress from the first stage reaches
        // shareTo.
        userDetailTask.setProgressCallback(callback);
        userDetailTask.execute(contactEntity);
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // The side bar letter maps to the first list position of that section; -1 means the
        // section is empty, and the list stays where it is.
        int position = contactAdapter.getPositionForSection(letter.charAt(0));
        if(position != -1) {
            contactList.setSelection(position);
        }
    }

    private void updateEmptyView(List<ContactEntity> entities, String content) {
        // A null or empty list shows the empty view and hides the side bar; since this runs after
        // the text watcher sets side bar visibility, its result is the final state.
        if (entities == null || entities.isEmpty()) {
            emptyView.show(R.drawable.ic_empty_content, content);
            sideBar.setVisibility(View.GONE);
        } else {
            emptyView.hide();
            sideBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both entry screens use request code 1; an OK result closes this screen too, while other
        // results leave it open for another choice.
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
        }
    }

    private void showPromptDialog(String title,String message){
        // Reuses the shared builder with a single OK button that only dismisses; shareTo uses it
        // for the self-forward and chat-limit messages.
        tipDialog.withTitle(title)
                .withDividerColor("#11000000")
                .withMessage(message)
                .withTitleColor(R.color.color_ff333333)
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelableOnTouchOutside(true)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withPositiveText(getString(R.string.tt_ok))
                .setPositiveClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                })
                .show();
    }
}
