/*
 * Lets the user pick contacts either to start a temporary group from a one-to-one chat (session
 * types 1 and 4) or to add members to an existing group (type 2). After the IMService is found,
 * initViews binds the widgets, loadSession resolves the session and fills the ContactAdapter with
 * sorted friends, and loadGroupCreator loads the creator's school roles on an IO thread and hands
 * them to the adapter. Adapter callbacks drive the confirm button through onSelectionChanged, and
 * confirmSelection either opens a group-name dialog that calls createTempGroup or calls
 * addGroupMembers directly. The results come back as GroupEvent through EventBus, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.fenvilin.letalk.ui.fragment.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.http.entity.oa.OrgInfo;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.event.OaUserEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.group.GroupActivity;
import com.fenvilin.letalk.ui.activity.GroupMemberSelectActivity;
import com.fenvilin.letalk.ui.activity.lesson.ClassContactActivity;
import com.fenvilin.letalk.ui.activity.org.OrgContactActivity;
import com.fenvilin.letalk.ui.adapter.ContactAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SortSideBar;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class GroupMemberSelectFragment extends BaseFragment implements ContactAdapter.OnSelectListener, SortSideBar.OnTouchingLetterChangedListener {

    /**
     * Confirm item from menu_create_group; its action view holds positiveBtn.
     */
    private MenuItem menuItem;
    private ListView contactListView;
    /**
     * Created once in refreshContactList; callbacks that can run earlier check it for null.
     */
    private ContactAdapter adapter;

    /**
     * Resolved from the notify manager by sessionKey and may be null. Its type (1 or 4 versus 2)
     * decides the title, the locked ids, the confirm rules and what confirming does.
     */
    private SessionEntity session;

    /**
     * Read from the "chat_session_key" intent extra and passed on to ClassContactActivity and
     * OrgContactActivity.
     */
    private String sessionKey;
    private SearchEditText filterEdit;
    private TextView cancelView;

    private SortSideBar sortSideBar;
    private SpinKitView progressBar;
    private LeTalkEmptyView emptyView;
    private IMService imService;
    /**
     * Kept so a repeated confirm dismisses the previous dialog, and so the name watcher can toggle
     * this dialog's positive button.
     */
    private AlertDialog tempGroupDialog;

    private View rootView = null;
    /**
     * Stays null until onCreateOptionsMenu runs; onSelectionChanged returns early while it is
     * null.
     */
    private TextView positiveBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events also arrive while the fragment
        // is not resumed; the GroupEvent handler checks isResumed for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tt_fragment_group_member_select, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imService = IMProxy.getInstance().getIMService();
        // Nothing can be loaded without the IM service, so the host activity is closed instead.
        if (imService == null) {
            getActivity().finish();
        } else {
            // The order is required: initViews binds contactListView and sortSideBar, which
            // loadSession uses through refreshContactList, and loadSession sets session and
            // adapter, which loadGroupCreator reads.
            initViews();
            loadSession();
            //获取创建人详细数据
            loadGroupCreator();
        }
    }

    /**
     * Looks up the session by the intent key and picks the title from its type. It refreshes the
     * list even when the session is null, because getInitialMemberIds then shows an error toast
     * and finishes the activity.
     */
    private void loadSession() {
        Intent intent = getActivity().getIntent();
        sessionKey = intent.getStringExtra("chat_session_key");
        session = imService.getNotifyManager().findPeerEntity(sessionKey);

        //群聊相关的信息
        if (session != null) {
            int type = session.getType();
            if (type == 4 || type == 1) {
                setTitle(getString(R.string.chat_send_group_chat));
            } else {
                setTitle(getString(R.string.group_of_add_member));
            }
        }
        refreshContactList(getInitialMemberIds());
    }

    /**
     * Hides the action bar's own title and writes into the toolbar_title view of rootView instead.
     * It does nothing once the activity is gone or finishing, and it assumes the host is a
     * GroupMemberSelectActivity.
     */
    @Override
    public void setTitle(String content) {
        // 标题 
        if (getActivity() != null && !getActivity().isFinishing()) {
            GroupMemberSelectActivity currentActivity = (GroupMemberSelectActivity) getActivity();
            ActionBar actionBar = currentActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(content);
            }
        }
    }

    /**
     * 获取创建人详情中的学校身份信息，并设置给adapter
     */
    private void loadGroupCreator() {
        Debugger.d("GroupMemberSelectFragment", "getGroupCreatorDetail start");
        if (session == null) {
            Debugger.d("GroupMemberSelectFragment", "getGroupCreatorDetail mPeerEntity is null");
            return;
        }
        // For types 4 and 1 the logged-in user counts as the creator; otherwise the session is
        // cast to GroupEntity and its creator id is used.
        final int type = session.getType();

        final long finalCreatorId;

        if (type == 4 || type == 1) {
            finalCreatorId = IMLoginManager.getInstance().getPeerId();
        } else {
            GroupEntity enitity = (GroupEntity) session;
            finalCreatorId = enitity.getCreatorId();
            //创建人是当前登录用户时，直接使用登录用户的详情
            if (finalCreatorId == IMLoginManager.getInstance().getPeerId()) {
                UserDetail loginUserDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
                if (loginUserDetail != null) {
                    Debugger.d("GroupMemberSelectFragment", "getGroupCreatorDetail creator is Login user info");
                    adapter.setSchoolList(loginUserDetail.nowRoleSchoolList);
                    return;
                }
            }
        }


        // Runs on the main thread because of observeOn. Errors and empty results are only logged,
        // so the adapter keeps whatever school list it had.
        Observer<List<RoleSchoolInfo>> subscriber = new Observer<List<RoleSchoolInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<RoleSchoolInfo> roleSchoolInfos) {
                Debugger.d("GroupMemberSelectFragment", "getGroupCreatorDetail roleSchoolInfos size:" + (roleSchoolInfos == null ? "null" : roleSchoolInfos.size()));
                //设置
                adapter.setSchoolList(roleSchoolInfos);
            }

            @Override
            public void onError(Throwable throwable) {
                Debugger.d("GroupMemberSelectFragment", "getGroupCreatorDetail throwable:" + throwable.getMessage());
            }

            @Override
            public void onComplete() {
                Debugger.d("GroupMemberSelectFragment", "getGroupCreatorDetail onComplete");
            }
        };


        // Lookup order on the IO thread: the friend row's parsed schools, then its schoolJson,
        // then the cache file, then the server. For example, creator 42 with no friend row leads
        // to reading cacheDir/user/user_42 and, if that yields nothing, to syncUserDetail(42).
        Observable<List<RoleSchoolInfo>> dataSource = Observable.create(new ObservableOnSubscribe<List<RoleSchoolInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RoleSchoolInfo>> e) {
                ContactEntity friendContact = DatabaseManager.getInstance().getFriendByPeerId(finalCreatorId);
                List<RoleSchoolInfo> schoolList = null;
                if (friendContact != null) {
                    if (friendContact.getSchools() != null) {
                        schoolList = friendContact.getSchools();
                    } else {
                        if (!TextUtils.isEmpty(friendContact.getSchoolJson())) {
                            schoolList = JsonParser.parseListFromJson(friendContact.getSchoolJson(), RoleSchoolInfo.class);
                        }
                    }
                }

                // An empty list counts as missing, so a friend row holding [] still triggers the
                // file and server lookup.
                if (schoolList == null || schoolList.size() == 0) {
                    //数据库中没有时，先读本地缓存文件，再从服务器获取
                    File rootFile = new File(getActivity().getApplication().getCacheDir() + File.separator + "user");
                    if (!rootFile.exists()) {
                        rootFile.mkdir();
                    }
                    File tempFile = new File(rootFile, "user_" + finalCreatorId);
                    UserDetail userDetail = null;
                    try {
                        // The cache file holds UserDetail JSON; when it is absent or parses to
                        // null, the server is asked.
                        if (tempFile.exists() && tempFile.isFile()) {
                            BufferedSource source = Okio.buffer(Okio.source(tempFile));
                            String json = source.readUtf8();
                            source.close();
                            userDetail = JsonParser.fromJson(json, UserDetail.class);
                        }
                        if (userDetail == null) {
                            UserDetailResponse response = IMContactManager.getInstance().syncUserDetail(finalCreatorId);
                            if (response != null) {
                                userDetail = response.userDetail;
                            }
                        }
                        if (userDetail != null) {
                            schoolList = userDetail.nowRoleSchoolList;
                        }
                    } catch (Exception ex) {
                        // Any failure while reading the file, parsing it or fetching from the
                        // server is passed downstream as an error.
                        e.onError(new Throwable(ex));
                    }
                }
                // RxJava 2 does not allow null items, so a missing list ends the stream with
                // onComplete instead.
                if (schoolList != null) {
                    e.onNext(schoolList);
                } else {
                    e.onComplete();
                }
            }
        });

        // The lookup runs on the IO scheduler and the results arrive on the main thread, so the
        // adapter is only touched on the UI thread.
        dataSource.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds the ids shown as already chosen and locked. Types 1 and 4 give self then peer (user 3
     * chatting with peer 7 gives {3, 7}), type 2 gives every current member, and any other type
     * gives an empty set. A null session toasts, finishes the activity and returns an empty set.
     */
    private LinkedHashSet<Long> getInitialMemberIds() {
        SessionEntity currentSession = session;
        LinkedHashSet<Long> initialMemberIds = new LinkedHashSet<>();
        if (currentSession == null) {
            ToastUtils.makeText(getActivity(), getString(R.string.error_group_info), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return new LinkedHashSet<>();
        }
        switch (currentSession.getType()) {
            case 1:
            case 4:
                initialMemberIds.add(imService.getUserInfoManager().getPeerId());
                initialMemberIds.add(currentSession.getPeerId());
                break;
            case 2:
                GroupEntity groupEntity = (GroupEntity) session;
                for (GroupMemberEntity member : groupEntity.getMemberList()) {
                    initialMemberIds.add(member.getPeerId());
                }
                break;
            default:
                break;
        }
        return initialMemberIds;
    }

    /**
     * Creates the adapter once and makes it the list's click and long-click handler. It then loads
     * the friend manager's sorted friends into both the adapter and the side bar, applies the
     * locked ids and updates the side bar's visibility.
     */
    private void refreshContactList(LinkedHashSet<Long> lockedItemIds) {
        if (adapter == null) {
            adapter = new ContactAdapter(getActivity(), this);
            contactListView.setAdapter(adapter);
        }

        contactListView.setOnItemClickListener(adapter);
        contactListView.setOnItemLongClickListener(adapter);
        List<ContactEntity> contacts = imService.getFriendManager().getSortedFriends();
        adapter.setItems(contacts);
        adapter.setLockedIds(lockedItemIds);
        sortSideBar.setContacts(contacts);
        updateEmptyState(contacts, getString(R.string.no_contact));
    }

    private void initViews() {
        progressBar = (SpinKitView) rootView.findViewById(R.id.progress_bar);
        sortSideBar = (SortSideBar) rootView.findViewById(R.id.sort_side_bar);
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);
        sortSideBar.setOnTouchingLetterChangedListener(this);
        sortSideBar.setTextView((TextView) rootView.findViewById(R.id.dialog));
        contactListView = (ListView) rootView.findViewById(R.id.all_contact_list);
        // Any change in scroll state hides the soft keyboard opened by the search field.
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        filterEdit = (SearchEditText) rootView.findViewById(R.id.filter_edit);
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence textSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence textSequence, int start, int before, int count) {
                // Text can change while the fragment is detached or the activity is closing.
                // isDestroyed only exists from API 17, hence the version check.
                if (!isAdded() || textSequence == null || getActivity().isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                }
                if (adapter == null) {
                    return;
                }
                String filterString = textSequence.toString().trim();
                // An empty or all-space query restores the full list and the side bar. The items
                // are passed on only when the adapter has more than two rows; otherwise null is
                // passed, which hides the side bar.
                if (TextUtils.isEmpty(filterString)) {
                    adapter.resetFilter();
                    sortSideBar.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.GONE);
                    updateEmptyState(adapter.getCount() > 2 ? adapter.getItems() : null, getString(R.string.no_contact));
                } else {
                    adapter.filter(filterString);
                    cancelView.setVisibility(View.VISIBLE);
                    updateEmptyState(adapter.getItems(), getString(R.string.no_search_result));
                    sortSideBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // filter.
                filterEdit.setText("");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // clear() removes any items added before, so only the confirm item remains. Its button
        // starts disabled and grey until onSelectionChanged enables it.
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_create_group, menu);
        menuItem = menu.findItem(R.id.menu_confirm);
        positiveBtn = (TextView) menuItem.getActionView().findViewById(R.id.right_text_btn);
        positiveBtn.setEnabled(false);
        positiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_bbbbbb));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * OA事件：组织架构获取成功后刷新adapter
     */
    public void onEventMainThread(OaUserEvent event) {
        // The event is ignored once the fragment is detached or the activity is finishing;
        // statuses other than the org-layer success are ignored too.
        if (event == null || getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        switch (event.getStatus()) {
            case GET_OA_ORG_LAYER_SUCCESS:
                //组织列表获取成功，添加入adapter
                if (adapter != null) {
                    adapter.addHeaderItems();
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the results of createTempGroup and addGroupMembers. When not resumed, success and
     * verify results just close the activity, while failures and timeouts are dropped.
     * GROUP_INFO_REMOVE closes the screen only if the removed group is the type-2 session being
     * edited.
     */
    public void onEventMainThread(GroupEvent groupEvent) {
        switch (groupEvent.getResult()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
                onMemberChangeSuccess(groupEvent);
                break;
            case GROUP_MEMBER_CHANGE_VERIFY:
                if (isResumed()) {
                    showVerifyResult(groupEvent);
                } else {
                    getActivity().finish();
                }
                break;
            case GROUP_MEMBER_CHANGE_FAIL:
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                if (isResumed()) {
                    onMemberChangeFailed(groupEvent);
                }
                break;
            case GROUP_CREATE_OK:
                if (isResumed()) {
                    onGroupCreated(groupEvent);
                } else {
                    getActivity().finish();
                }
                break;
            case GROUP_CREATE_FAIL:
            case GROUP_CREATE_TIMEOUT:
                if (isResumed()) {
                    onGroupCreateFailed();
                }
                break;
            case GROUP_INFO_REMOVE: {
                if (session.getType() == 2 && session.getPeerId() == groupEvent.getGroupId()) {
                    getActivity().finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The add is waiting for the group owner's approval: it shows the server text or a default
     * message, then closes the picker.
     */
    private void showVerifyResult(GroupEvent groupEvent) {
        String text = groupEvent.getText();
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.group_of_wait_group_owner_verify);
        }
        ToastUtils.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }


    /**
     * Types 1 and 4 first ask for a group name. Type 2 sends the selection at once, and any id the
     * friend manager does not know is sent as a placeholder entity holding only its peer id and an
     * empty real name. Other types do nothing even with a selection, and an empty selection only
     * shows a toast.
     */
    private void confirmSelection() {
        Set<Long> ids = adapter.getSelectedIds();
        if (ids != null && ids.size() > 0) {
            final int type = session.getType();
            if (type == 1 || type == 4) {
                showCreateTempGroupDialog(ids);
            } else if (type == 2) {
                showProgress();
                Set<ContactEntity> memberSet = new HashSet<>();
                for (long id : ids) {
                    ContactEntity entity = imService.getFriendManager().getUser(id);
                    if (entity == null) {
                        entity = new ContactEntity();
                        entity.setPeerId(id);
                        entity.setRealName("");
                    }
                    memberSet.add(entity);
                }
                imService.getGroupManager().addGroupMembers(session.getPeerId(), memberSet);
            }
        } else {
            ToastUtils.makeText(getActivity(), getString(R.string.select_group_member_empty), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses any open name dialog so that only one is shown at a time.
     */
    private void showCreateTempGroupDialog(final Set<Long> ids) {
        if (tempGroupDialog != null && tempGroupDialog.isShowing()) {
            tempGroupDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tt_custom_dialog, null);
        final EditText editContent = (EditText) layout.findViewById(R.id.dialog_edit_content);
        TextView title = (TextView) layout.findViewById(R.id.dialog_title);
        title.setText(R.string.create_temp_group_dialog_title);

        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.tt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed; the watcher below keeps OK disabled while the trimmed name
                // is empty.
                String groupName = editContent.getText().toString().trim();
                GroupManager groupManager = imService.getGroupManager();
                if (groupManager != null) {
                    showProgress();
                    long userId = imService.getUserInfoManager().getPeerId();
                    // Adds the user's own id and the chat peer's id to the chosen ids, so the new
                    // group always contains both; the Set ignores repeats.
                    ids.add(userId);
                    ids.add(session.getPeerId());
                    groupManager.createTempGroup(groupName, ids);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.tt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only hides the keyboard; the dialog closes by itself.
                InputMethodManager imm = (InputMethodManager) editContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
            }
        });
        tempGroupDialog = builder.create();
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same lifecycle and adapter guards as the search watcher, so the dialog's
                // button only changes while the fragment is alive.
                if (!isAdded() || getActivity().isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                }
                if (adapter == null) {
                    return;
                }
                String filterString = s.toString().trim();
                if (TextUtils.isEmpty(filterString)) {
                    tempGroupDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    tempGroupDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
        tempGroupDialog.show();
        // AlertDialog creates its buttons when it is shown, so OK can only be disabled after
        // show(). It starts disabled because the name field starts empty.
        tempGroupDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        //延迟弹出软键盘
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                timer.cancel();
            }
        }, 100);

    }

    /**
     * Opens the new group's chat with the create flag set, then closes the picker.
     */
    private void onGroupCreated(GroupEvent result) {
        String sessionKey = result.getGroup().getSessionKey();
        ChatUiHelper.openChatWithCreateFlag(getActivity(), sessionKey, true);
        getActivity().finish();
    }

    /**
     * Clears the spinner started by the dialog's OK handler and shows a fixed failure message.
     */
    private void onGroupCreateFailed() {
        hideProgress();
        ToastUtils.makeText(getActivity(), getString(R.string.create_temp_group_failed), Toast.LENGTH_SHORT).show();
    }

    private void onMemberChangeSuccess(GroupEvent event) {
        getActivity().finish();
    }

    /**
     * Clears the spinner and prefers the server's text over the default failure message.
     */
    private void onMemberChangeFailed(GroupEvent event) {
        hideProgress();
        String text = event.getText();
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.change_temp_group_failed);
        }
        ToastUtils.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the first character of the touched letter is used. A position of -1 means no row starts
     * with that letter, so the list does not move.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            contactListView.setSelection(position);
        }
    }

    /**
     * A non-empty selection shows the count and, by default, enables the button. With two or more
     * picks, types 1, 4 and 2 stay enabled and other types are disabled. With one pick, types 1
     * and 2 stay enabled while type 4 and other types turn grey and disabled. For example, type 4
     * with one pick shows the count greyed out, and a second pick enables it. An empty selection
     * resets the label and disables the button.
     */
    @Override
    public void onSelectionChanged() {
        if (positiveBtn == null || !isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Set<Long> ids = adapter.getSelectedIds();
        if (ids != null && !ids.isEmpty()) {
            positiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            positiveBtn.setText(getString(R.string.group_of_confirm_number, ids.size()));
            positiveBtn.setEnabled(true);
            final int type = session.getType();
            if (ids.size() >= 2) {
                if (type == 1 || type == 4 || type == 2) {
                    positiveBtn.setEnabled(true);
                } else {
                    positiveBtn.setEnabled(false);
                }
            } else {
                if (type == 1 && ids.size() >= 1) {
                    positiveBtn.setEnabled(true);
                } else if (type == 4) {
                    positiveBtn.setEnabled(false);
                    positiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_bbbbbb));
                } else if (type == 2 && ids.size() >= 1) {
                    positiveBtn.setEnabled(true);
                } else {
                    positiveBtn.setEnabled(false);
                    positiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_bbbbbb));
                }
            }
        } else {
            positiveBtn.setText(getString(R.string.common_confirm));
            positiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_bbbbbb));
            positiveBtn.setEnabled(false);
        }
    }

    @Override
    public void onSelectGroup() {
        // Opens the group list screen from the adapter's header item.
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreateGroup() {
        // Forwards the session key so the class contact screen can work with the same session.
        Intent intent = new Intent(getActivity(), ClassContactActivity.class);
        intent.putExtra("chat_session_key", sessionKey);
        intent.putExtra("CLS_AND_GRADE_TYPE", 2);
        startActivity(intent);
    }

    @Override
    public void onOrgClick() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Does nothing unless an organization is cached for the logged-in user.
        // search_user_to_group is true only for types 4 and 1, the temporary-group case.
        OrgInfo orgInfo = OaSignRepository.getInstance().getCacheOrgInfo(IMLoginManager.getInstance().getPeerId());
        if (orgInfo != null) {
            Intent intent = new Intent(getActivity(), OrgContactActivity.class);
            intent.putExtra("pageType", 0);
            intent.putExtra("isOrg", true);
            intent.putExtra("orgId", orgInfo.getOrgId());
            intent.putExtra("chat_session_key", sessionKey);
            final int type = session.getType();
            if (type == 4 || type == 1) {
                intent.putExtra("search_user_to_group", true);
            } else {
                intent.putExtra("search_user_to_group", false);
            }
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request 1001 closes the picker; other results are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1001:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public SessionEntity getGroupInfo() {
        return session;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Always hides the empty view. The side bar is shown only when the list has data; the message
     * argument is not shown.
     */
    private void updateEmptyState(List<ContactEntity> data, String message) {
        emptyView.hide();
        if (data == null || data.isEmpty()) {
            sortSideBar.setVisibility(View.GONE);
        } else {
            sortSideBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown while a create or add request is pending; the failure handlers hide it again.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
}
