/*
 * Drives a contact picker for the session whose key arrives in the launching intent's
 * "chat_session_key" extra. onViewCreated wires the views. initData then looks up the session and
 * gives ContactSelectAdapter the sorted contacts plus the ids already counted as members; the side
 * bar indexes that list and the search box filters it. Each selection change updates the confirm
 * menu item. Confirming sends either a create-temp-group request, after a naming dialog, for
 * session types 1 and 4, or an add-members request for type 2. Replies come back as GroupEvents on
 * the EventBus: success, pending verification and group removal close the activity, while failures
 * hide the progress bar and show a toast.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatSession;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.ClassAndGradeCircleActivity;
import com.fenvilin.letalk.ui.activity.GroupActivity;
import com.fenvilin.letalk.ui.activity.GroupMemberSelectActivity;
import com.fenvilin.letalk.ui.adapter.ContactSelectAdapter;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SortSideBar;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as both the adapter's selection callback and the side bar's letter listener, so the
 * adapter drives the confirm item's state and the side bar drives list scrolling.
 */
public class GroupMemberSelectFragment extends BaseFragment implements ContactSelectAdapter.SelectionListener, SortSideBar.SideBarListener {

    /**
     * Inflated layout; every findViewById here, including setTitle's toolbar_title lookup, goes
     * through it, so it must be set before initViews or setTitle run.
     */
    private View rootView = null;
    private TextView dialogText;
    private ListView listView;
    private ContactSelectAdapter adapter;
    // 搜索输入框
    private SearchEditText searchEdit;
    // 取消
    private TextView cancelButton;
    // 侧边导航栏
    private SortSideBar sideBar;
    // 初始视图
    private FrameLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private ProgressBar progressBar;

    /**
     * Null until onCreateOptionsMenu runs; onSelectionChanged skips its update while it is null.
     */
    private MenuItem confirmItem;

    /**
     * Resolved in initData and null when the key matches no session. Its type picks the title, the
     * preselected ids, the confirm rules and which request is sent.
     */
    private ChatSession session;
    private String sessionKey;
    private IMService imService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册eventbus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tt_fragment_group_member_select, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imService = IMServiceManager.getInstance().getIMService();
        // Without the IM service nothing can be loaded, so the host closes before any view setup.
        if (imService == null) {
            getActivity().finish();
            return;
        }
        // initViews must run first because initAdapter, reached through initData, uses listView,
        // sideBar and the empty-view fields it assigns.
        initViews();
        initData();
    }


    private void initData() {
        // Key of the session being edited; it is also forwarded to the class-and-grade circle
        // screen.
        sessionKey = getActivity().getIntent().getStringExtra("chat_session_key");
        session = imService.getSessionManager().findSession(sessionKey);
        if (session != null) {
            int sessionType = session.getSessionType();
            // Types 1 and 4 get the group-chat title and any other type gets the add-member title;
            // with no session the title is left as it was.
            if (sessionType == 1 || sessionType == 4) {
                setTitle(getString(R.string.chat_send_group_chat));
            } else {
                setTitle(getString(R.string.group_of_add_member));
            }
        }

        // The preselected ids are derived from the session just resolved, so this call has to
        // follow the lookup.
        initAdapter(getSelectedMemberIds());
    }


    @Override
    public void setTitle(String title){
        // Skips work once the host is gone or finishing. The cast below requires the host to be
        // GroupMemberSelectActivity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ActionBar actionBar = ((GroupMemberSelectActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The action bar's built-in title is hidden so that only the layout's own
            // toolbar_title text is shown.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        //如果没有系统提供的title 则通过自定义布局获取
        TextView tv_title = (TextView) rootView.findViewById(R.id.toolbar_title);
        if (tv_title != null){
            tv_title.setText(title);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 获取和当前群讨论组相关的成员列表
     */
    private LinkedHashSet<Long> getSelectedMemberIds() {
        ChatSession groupEntity = session;
        // LinkedHashSet drops duplicate ids and keeps insertion order, for example the login id
        // followed by the peer id for types 1 and 4.
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        if (groupEntity == null) {
            // An unknown session shows an error toast and closes the host, but the empty set is
            // still returned to initAdapter.
            ToastUtils.makeText(getActivity(), getString(R.string.error_group_info), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            // Type 2 sessions are cast to GroupEntity and contribute every member's user id, types
            // 1 and 4 contribute the login user and the peer, and any other type yields an empty
            // set.
            switch (groupEntity.getSessionType()) {
                // 群：已有成员
                case 2:
                    GroupEntity group = (GroupEntity) groupEntity;
                    for(GroupMember member: group.getMembers()){
                        ids.add(member.getUserId());
                    }
                    break;
                // 当前用户与对方
                case 4:
                case 1:
                    ids.add(imService.getLoginManager().getLoginId());
                    ids.add(groupEntity.getPeerId());
                    break;
            }
        }
        return ids;
    }


    /**
     * 初始化数据
     */
    private void initAdapter(LinkedHashSet<Long> alreadySelectId) {
        // The adapter handles taps and long presses itself and reports back through this
        // fragment's listener callbacks.
        adapter = new ContactSelectAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);

        // The same sorted list feeds both the adapter and the side bar letters.
        List<ContactEntity> sortContactList = imService.getContactManager().getSortedContacts();
        adapter.setContacts(sortContactList);
        // 设置过滤，选中列表已经在群中的成员
        adapter.setAlreadySelectedIds(alreadySelectId);
        sideBar.updateLetters(sortContactList);
        // 显示初始界面
        updateEmptyView(sortContactList, getString(R.string.no_contact));
    }


    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        sideBar = (SortSideBar) rootView.findViewById(R.id.sidrbar);
        // Letter touches on the side bar arrive in onTouchingLetterChanged.
        sideBar.setOnTouchingLetterChangedListener(this);

        dialogText = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);

        listView = (ListView) rootView.findViewById(R.id.all_contact_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, such as a drag starting or a fling ending, hides the
                // soft keyboard that the search box may have opened.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_list_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv_list_empty_title);

        searchEdit = (SearchEditText) rootView.findViewById(R.id.filter_edit);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Returns early if the fragment is detached, or if its activity is finishing or
                // destroyed; isDestroyed is only checked from API 17, where it exists.
                if (!isAdded() || null == s || getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && getActivity().isDestroyed()) {
                    return;
                }

                // Guards against text arriving before initAdapter has created the adapter.
                if (adapter == null) {
                    return;
                }

                // The key is trimmed, so a query of only spaces counts as empty and restores the
                // full list.
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    adapter.clearFilter();
                    sideBar.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    // After clearFilter, the display list is passed only when the adapter has more
                    // than two rows; with two or fewer it passes null, so a count of 2 shows the
                    // no-contact empty view.
                    updateEmptyView(adapter.getCount() > 2 ? adapter.getDisplayList() : null, getString(R.string.no_contact));
                } else {
                    // The side bar is hidden while a key is active; the cancel button that appears
                    // clears the text, which takes the empty-key branch.
                    sideBar.setVisibility(View.INVISIBLE);
                    adapter.filter(key);
                    cancelButton.setVisibility(View.VISIBLE);
                    // 显示初始界面
                    updateEmptyView(adapter.getDisplayList(), getString(R.string.no_search_result));
                    // updateEmptyView sets the side bar VISIBLE whenever results exist, so this
                    // re-hides it while the search is active.
                    if (sideBar.getVisibility() == View.VISIBLE) {
                        sideBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty key, which clears the filter
                // and restores the side bar.
                searchEdit.setText("");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added earlier so the confirm item is the only one shown.
        menu.clear();
        inflater.inflate(R.menu.menu_confirm, menu);
        confirmItem = menu.findItem(R.id.menu_confirm);
        // Starts disabled until onSelectionChanged finds a selection valid for this session type.
        confirmItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_confirm) {
            confirmSelection();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * greenrobot EventBus delivers to a method named onEventMainThread on the main thread. Because
     * registration lasts until onDestroy, outcomes that arrive while the fragment is not resumed
     * either close the host or are dropped.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
                onMemberChangeSuccess(event);
                break;
            case GROUP_MEMBER_CHANGE_VERIFY:
                // While not resumed, a pending verification just closes the host with no toast.
                if (!isResumed()) {
                    getActivity().finish();
                    break;
                }
                showVerifyPending(event);
                break;
            case GROUP_MEMBER_CHANGE_FAIL:
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                // Failures are reported only while resumed; otherwise the event is ignored and the
                // progress bar keeps its state.
                if (isResumed()) {
                    onMemberChangeFailed(event);
                }
                break;
            case GROUP_CREATE_OK:
                if (!isResumed()) {
                    getActivity().finish();
                    break;
                }
                onGroupCreated(event);
                break;
            case GROUP_CREATE_FAIL:
            case GROUP_CREATE_TIMEOUT:
                if (isResumed()) {
                    onCreateFailed();
                }
                break;
            case GROUP_INFO_REMOVE:
                // Closes the picker only when the removed group is the type 2 session being
                // edited.
                if (session.getSessionType() == 2 &&
                        session.getPeerId() == event.getGroupId()){
                    getActivity().finish();
                }
                break;
        }
    }

    private void showVerifyPending(GroupEvent event) {
        String name = event.getMessage();
        // The event's own message is preferred; an empty one falls back to the
        // wait-for-owner-verification text.
        name = TextUtils.isEmpty(name) ? getString(R.string.group_of_wait_group_owner_verify) : name;

        ToastUtils.makeText(getActivity(), name, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    private void confirmSelection() {
        Set<Long> selectedIds = adapter.getSelectedIds();
        // A null or empty selection only shows a toast, and session types other than 1, 2 and 4 do
        // nothing.
        if (selectedIds != null && selectedIds.size() > 0) {
            int type = session.getSessionType();
            switch (type) {
                case 1:
                case 4:
                    showCreateTempGroupDialog(selectedIds);
                    break;
                case 2:
                    // The progress bar stays visible until a failure event hides it or the host
                    // closes.
                    showProgress();
                    Set<ContactEntity> selectedContacts = new HashSet<>();
                    for (long id : selectedIds) {
                        ContactEntity contact = imService.getContactManager().findContact(id);
                        // Ids the contact manager cannot find are still sent, as a placeholder
                        // ContactEntity holding only the id and an empty main name.
                        if (contact == null) {
                            contact = new ContactEntity();
                            contact.setPeerId(id);
                            contact.setMainName("");
                        }
                        selectedContacts.add(contact);
                    }

                    // The outcome arrives later as a GROUP_MEMBER_CHANGE_* event handled in
                    // onEventMainThread.
                    imService.getGroupManager().reqAddGroupMembers(session.getPeerId(), selectedContacts);
                    break;
            }

        } else {
            ToastUtils.makeText(getActivity(), getString(R.string.select_group_member_empty), Toast.LENGTH_SHORT).show();
        }
    }


    // 创建新的临时组
    private void showCreateTempGroupDialog(final Set<Long> newMembers) {
        // The Holo light dialog theme wrapper styles this dialog apart from the activity's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = factory.inflate(R.layout.tt_custom_dialog, null);
        final EditText contentEdit = (EditText) dialogLayout.findViewById(R.id.dialog_edit_content);
        TextView title = (TextView) dialogLayout.findViewById(R.id.dialog_title);

        title.setText(R.string.create_temp_group_dialog_title);

        builder.setView(dialogLayout);
        builder.setPositiveButton(getString(R.string.tt_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String groupName = contentEdit.getText().toString().trim();
                GroupManager group = imService.getGroupManager();
                // Without a group manager, tapping OK closes the dialog with nothing sent or
                // shown.
                if (group != null) {
                    showProgress();
                    // 发送创建群的请求
                    long tempMasterId = imService.getLoginManager().getLoginId();
                    // The login user and the session peer are added to the picked ids before
                    // sending; newMembers is a Set, so an id that is already present is not added
                    // twice.
                    newMembers.add(tempMasterId);
                    newMembers.add(session.getPeerId());
                    // The outcome arrives as GROUP_CREATE_OK, GROUP_CREATE_FAIL or
                    // GROUP_CREATE_TIMEOUT in onEventMainThread.
                    group.reqCreateTempGroup(groupName, newMembers);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.tt_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    }
                });

        // The dialog is created before the watcher is attached so that the watcher can reach its
        // positive button.
        final AlertDialog dialog = builder.create();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same lifecycle guard as the search box watcher.
                if (!isAdded() || getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && getActivity().isDestroyed()) {
                    return;
                }

                if (adapter == null) {
                    return;
                }
                String currentStr = s.toString().trim();
                // OK is enabled only for a name that is non-empty after trimming, so "  " keeps it
                // disabled.
                if (TextUtils.isEmpty(currentStr)) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
        dialog.show();

        // AlertDialog buttons exist only after show(), so the initial disable has to come after
        // it; the empty name field thus starts with OK disabled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        // 打开软键盘
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 100);
    }

    private void onGroupCreated(GroupEvent event) {
        // Opens the newly created group's chat by its session key, then closes the picker.
        String sessionKey = event.getGroupEntity().getSessionKey();
        GroupNavigator.openChat(getActivity(), sessionKey, true);
        getActivity().finish();
    }


    private void onCreateFailed() {
        // Hides the progress bar shown when OK was tapped and reports the failure.
        hideProgress();
        ToastUtils.makeText(getActivity(), getString(R.string.create_temp_group_failed), Toast.LENGTH_SHORT).show();
    }

    private void onMemberChangeSuccess(GroupEvent event) {
        // Any successful member change closes the picker; the event's contents are not used.
        getActivity().finish();
    }

    private void onMemberChangeFailed(GroupEvent event) {
        hideProgress();
        String name = event.getMessage();
        name = TextUtils.isEmpty(name) ? getString(R.string.change_temp_group_failed) : name;

        ToastUtils.makeText(getActivity(), name, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is used; -1 means no section starts with
        // it, so the list keeps its position.
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            listView.setSelection(position);
        }

    }

    // 检测选中成员更新确认按钮状态
    @Override
    public void onSelectionChanged() {
        if (confirmItem != null) {
            Set<Long> selectedIds = adapter.getSelectedIds();
            if (selectedIds != null && !selectedIds.isEmpty()) {

                // The title shows the count, so 3 selected ids format the confirm-with-number
                // string with 3.
                confirmItem.setTitle(getString(R.string.group_of_confirm_number, selectedIds.size()));
                confirmItem.setEnabled(true);

                int sessionType = session.getSessionType();
                // Two or more ids enable confirm for types 1, 2 and 4; a single id enables it for
                // types 1 and 2 but not 4; any other type stays disabled. These branches override
                // the setEnabled(true) above.
                if (selectedIds.size() >= 2) {
                    if (sessionType == 4 ||
                            sessionType == 1
                            || sessionType == 2) {
                        confirmItem.setEnabled(true);
                    } else {
                        confirmItem.setEnabled(false);
                    }
                } else {
                    if (sessionType == 1 && selectedIds.size() >= 1) {
                        confirmItem.setEnabled(true);
                    } else if (sessionType == 4) {
                        confirmItem.setEnabled(false);
                    } else if (sessionType == 2 && selectedIds.size() >= 1) {
                        confirmItem.setEnabled(true);
                    } else {
                        confirmItem.setEnabled(false);
                    }
                }
            } else {
                // With nothing selected, the plain confirm title comes back and the item is
                // disabled.
                confirmItem.setTitle(getString(R.string.common_confirm));
                confirmItem.setEnabled(false);
            }
        }
    }


    @Override
    public void openGroupList() {
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        startActivity(intent);
    }

    @Override
    public void openClassAndGradeCircle() {
        Intent intent = new Intent(getActivity(), ClassAndGradeCircleActivity.class);
        // Passes the current session key and the fixed value 2 under CLS_AND_GRADE_TYPE.
        intent.putExtra("chat_session_key", sessionKey);
        intent.putExtra("CLS_AND_GRADE_TYPE", 2);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; for request code 1001 the picker closes as well.
        if (android.app.Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            //创建班级or年级圈退出界面
            case 1001:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public ChatSession getSession() {
        // Returns the resolved session, which is null when the intent key matched nothing.
        return session;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void updateEmptyView(List<ContactEntity> list, String title) {

        // A non-empty list hides the empty layout and shows the side bar. A null or empty list
        // shows the empty image with the given title and removes the side bar from the layout.
        if ((list != null && !list.isEmpty())) {
            emptyLayout.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.ic_role_empty);
            emptyTitle.setText(title);
            sideBar.setVisibility(View.GONE);
        }

    }

    public void showProgress(){
        // Shown when a create or add request is sent; it is hidden only on failure, since success
        // closes the host.
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

}
