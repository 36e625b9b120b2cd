/*
 * Shows a class's people in tabbed lists, choosing teacher, patriarch and student lists from the
 * class's role codes, and acts on the people picked according to gradeType. The class info,
 * gradeType and records to pass on come from the host activity's intent or from saved state.
 * onViewCreated builds the tabs and then registers for sticky GroupEvents. In gradeType 2 the
 * lists report selection changes, which drive a confirm menu item that either creates a temporary
 * group or adds members to the current group, with the outcome arriving as GroupEvents. In
 * gradeTypes 3 and 4 a single tap opens a confirm dialog, and a background load of the target's
 * user detail then decides, through a chat permission check, whether each record is forwarded.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatRecordEntity;
import com.fenvilin.letalk.datebase.entity.ChatSession;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ClassInfo2;
import com.fenvilin.letalk.http.response.ApiResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.ChatPermissionChecker;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.manager.UserCache;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.task.AsyncLoadFunction;
import com.fenvilin.letalk.task.AsyncLoadTask;
import com.fenvilin.letalk.task.LoaderTask;
import com.fenvilin.letalk.task.ProgressCallback;
import com.fenvilin.letalk.ui.adapter.ClassRingVpAdapter;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.widget.CustomViewPager;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;
import com.tencent.bugly.crashreport.BuglyLog;

import de.greenrobot.event.EventBus;

import g.FormBody;
import g.Request;
import g.RequestBody;
import g.ResponseBody;

import h.Buffer;
import h.BufferedSink;
import h.BufferedSource;
import h.Okio;

import i.Call;
import i.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the SelectionListener of every list page it creates, so taps and selection changes in
 * any tab come back here.
 */
public class ClassPersonFragment extends BaseFragment implements ClassPersonListFragment.SelectionListener{

    private SearchEditText searchEditText;
    private TextView cancelView;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ClassRingVpAdapter adapter;
    /**
     * Maps each tab position to its list page. Positions run from 0 to roles.size()-1, and when
     * roles holds both 101 and 103 the same teacher page sits at two positions.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Set only when the menu is built with gradeType 2 and null otherwise, which is why
     * updateConfirmButton checks it.
     */
    private MenuItem confirmItem;
    private FrameLayout progressBar;
    private ClassInfo2 classInfo;
    private IMService imService;
    private ChatSession chatSession;
    /**
     * Read from the intent in setupSession; when it is set but no session matches,
     * collectMemberIds closes the screen.
     */
    private String chatSessionKey;
    // 2: add members to the chat, 3: share, 4: forward
    private int gradeType = 0;
    /**
     * Only the first record feeds the dialog preview, while every record is forwarded. When this
     * is null or empty, a pick in gradeType 3 or 4 just closes the screen.
     */
    private ArrayList<? extends ChatRecordEntity> transpondContent = new ArrayList<>();   //分享内容、转发消息
    /**
     * One builder is reused for the share, forward and permission prompt dialogs, and each use
     * rewrites its title, message and buttons.
     */
    private DialogBuilder shareDialog;
    /**
     * Keeps the last started detail load so that a new pick can cancel one that is still running.
     */
    private AsyncLoadTask<ContactEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> loadTask;

    /**
     * Each value is read from the intent first and then from the saved state, so after recreation
     * the saved copy wins. Without class info the fragment backs out at once, and gradeType and
     * the records keep their defaults.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("CLASS_INFO")){
            classInfo = (ClassInfo2) intent.getSerializableExtra("CLASS_INFO");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("CLASS_INFO")){
            classInfo = (ClassInfo2) savedInstanceState.getSerializable("CLASS_INFO");
        }

        if (classInfo == null) {
            getActivity().onBackPressed();
        } else {
            if (intent != null && intent.hasExtra("CLS_AND_GRADE_TYPE")){
                gradeType = intent.getIntExtra("CLS_AND_GRADE_TYPE", 1);
            }
            if (savedInstanceState != null && savedInstanceState.containsKey("CLS_AND_GRADE_TYPE")){
                gradeType = savedInstanceState.getInt("CLS_AND_GRADE_TYPE", 1);
            }
            if (intent != null && intent.hasExtra("KEY_TRANSPOND_CONTENT")) {
                transpondContent = (ArrayList<? extends ChatRecordEntity>) intent.getSerializableExtra("KEY_TRANSPOND_CONTENT");
            }
            if (savedInstanceState != null && savedInstanceState.containsKey("KEY_TRANSPOND_CONTENT")) {
                transpondContent = (ArrayList<? extends ChatRecordEntity>) savedInstanceState.getSerializable("KEY_TRANSPOND_CONTENT");
            }
        }
    }

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the view itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_person, container, false);
    }

    /**
     * The views must exist before setupSession, because setupTabs wires the pager and the tab
     * strip. The session and tabs are skipped without class info, since onCreate has already
     * backed out in that case.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyClassInfo();
        initViews(view);
        if (classInfo != null) {
            setupSession();
        }
    }


    /**
     * The screen title is the class name; nothing is set without class info.
     */
    private void applyClassInfo(){
        if (classInfo != null){
            setTitle(classInfo.name);
        }
    }

    /**
     * Looks up the views and installs the search and cancel handlers. The share dialog builder is
     * created here, so the dialog methods depend on this having run.
     */
    private void initViews(View view) {
        progressBar = (FrameLayout) view.findViewById(R.id.progress_bar);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_title);
        searchEditText = (SearchEditText) view.findViewById(R.id.search);
        cancelView =  (TextView) view.findViewById(R.id.tv_cancel);
        viewPager = (CustomViewPager) view.findViewById(R.id.vPager);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes can arrive after the fragment is detached or while the activity is
                // closing. isDestroyed exists only from API 17, hence the version check.
                if (!isAdded() || s == null || getActivity().isFinishing() ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                String name = s.toString().trim();
                // Clearing the box restores every list and hides cancel; any other text filters
                // only the tab that is showing.
                if (TextUtils.isEmpty(name)) {
                    refreshLists();
                    cancelView.setVisibility(View.GONE);
                } else {
                    filterLists(name);
                    cancelView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        viewPager.setScanScroll(false);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text goes through the watcher above, which refreshes all lists and
                // hides this view.
                searchEditText.setText("");
            }
        });
        shareDialog = new DialogBuilder(getActivity(),R.style.LeTalk_Dialog);
    }

    /**
     * 搜索内容为空时刷新列表
     */
    private void refreshLists() {
        // Keys run without gaps from 0, so index i is also the key. A teacher page stored at two
        // positions is refreshed twice.
        for (int i = 0, size = fragments.size(); i < size; i ++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment instanceof ClassPersonListFragment) {
                ((ClassPersonListFragment) fragment).refresh();
            }
        }
    }

    /**
     * 过滤列表
     */
    private void filterLists(String name) {
        // The tab position equals the key in fragments, so only the visible list is searched, and
        // other tabs are filtered when they are selected.
        int position = tabLayout.getSelectedTabPosition();
        Fragment fragment = fragments.get(position);
        if (fragment != null && fragment instanceof ClassPersonListFragment) {
            ((ClassPersonListFragment) fragment).search(name);
        }
    }

    /**
     * Without a running IM service nothing can be sent or created, so the activity closes. Sticky
     * registration comes last, after the tabs exist, because a pending GroupEvent is delivered at
     * once and its handlers touch progressBar and the activity.
     */
    private void setupSession() {
        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            getActivity().finish();
            return;
        }
        chatSessionKey = getActivity().getIntent().getStringExtra("chat_session_key");
        if (!TextUtils.isEmpty(chatSessionKey)) {
            chatSession = imService.getSessionManager().getSession(chatSessionKey);
        }

        // Collected before the tabs are built so that each list receives the ids already in the
        // chat.
        LinkedHashSet<Long> originalMembers = collectMemberIds();
        setupTabs(originalMembers);
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Builds one list page per entry of classInfo.roles: codes 101 and 103 map to the teacher
     * page, 102 to the patriarch page and any other code to the student page. For roles [101, 100]
     * the tabs are teacher at 0 and student at 1. Each page gets its own fixed first parameter,
     * the class id, gradeType and the original member ids.
     */
    private void setupTabs(LinkedHashSet<Long> originalMembers) {
        if (fragments == null) {
            fragments = new SparseArray<Fragment>();
        } else {
            fragments.clear();
        }

        SparseArray<String> titles = new SparseArray<>();

        ClassPersonListFragment teacherFragment = new ClassPersonListFragment();
        ClassPersonListFragment stuFragment = new ClassPersonListFragment();
        ClassPersonListFragment patriarchFragment = new ClassPersonListFragment();

        teacherFragment.setParams(101L,classInfo.classId,gradeType,originalMembers);
        stuFragment.setParams(100L, classInfo.classId, gradeType, originalMembers);
        patriarchFragment.setParams(102L,classInfo.classId,gradeType,originalMembers);
        teacherFragment.setSelectionListener(this);
        stuFragment.setSelectionListener(this);
        patriarchFragment.setSelectionListener(this);

        for (int i = 0; i < classInfo.roles.size(); i ++) {
            if (classInfo.roles.get(i) == 101 || classInfo.roles.get(i) == 103) {
                titles.put(i, getString(R.string.contact_teacher));
                fragments.put(i, teacherFragment);
            } else if (classInfo.roles.get(i) == 102) {
                titles.put(i, getString(R.string.contact_patriarch));
                fragments.put(i, patriarchFragment);
            } else {
                titles.put(i, getString(R.string.contact_student));
                fragments.put(i, stuFragment);
            }
        }

        if (adapter == null) {
            adapter = new ClassRingVpAdapter(getChildFragmentManager(), fragments, titles);
        } else {
            adapter.setData(fragments, titles);
        }

        viewPager.setAdapter(adapter);
        // A limit as large as the page count keeps every page alive, so selections in a hidden tab
        // survive and getSelectedMembers can read all the lists.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // A switch reapplies the current search text to the newly shown list, since filterLists
        // only touched the tab that was visible while typing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String name = searchEditText.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    filterLists(name);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Margins depend on the tab count. With two tabs the outer sides get 50dp and the inner
        // sides 30dp; with three, the outer sides get 20dp and every inner side 5dp; any other
        // count sets them to zero.
        int dpLeft = 0;
        int dpRight = 0;
        if (fragments.size() == 2) {
            dpLeft = DensityUtils.dp2px(getActivity(), 50.0f);
            dpRight = DensityUtils.dp2px(getActivity(), 30.0f);
        } else if (fragments.size() == 3) {
            dpLeft = DensityUtils.dp2px(getActivity(), 20.0f);
            dpRight = DensityUtils.dp2px(getActivity(), 5.0f);
        }
        setTabMargins(tabLayout,dpLeft,dpRight);
    }

    /**
     * Reaches the tab views through the strip that is the TabLayout's first child, and both values
     * arrive already converted to pixels. The first tab gets dpLeft outside and dpRight inside,
     * the last tab mirrors that, and middle tabs get dpRight on both sides. With 50 and 30 the two
     * tabs read 50|tab|30 30|tab|50. A single tab takes the first-tab branch.
     */
    public void setTabMargins(TabLayout tabLayout, int dpLeft, int dpRight){
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            int childCount = ((ViewGroup) tabStrip).getChildCount();
            for (int i=0; i < childCount; ++i) {
                View tabView = tabStripGroup.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    if (i == 0) {
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = dpLeft;
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = dpRight;
                    } else if (i == childCount - 1) {
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = dpRight;
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = dpLeft;
                    } else {
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = dpRight;
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = dpRight;
                    }
                }
            }
            // Margins changed in place on the layout params take effect only after a new layout
            // pass.
            tabLayout.requestLayout();
        }
    }

    /**
     * 采集成员---包括自己
     */
    private LinkedHashSet<Long> collectMemberIds(){

        // A LinkedHashSet drops duplicate ids and keeps insertion order. With a key but no
        // matching session, the user is told and the activity finishes, yet an empty set is still
        // returned for the tabs.
        LinkedHashSet<Long> originalMembers = new LinkedHashSet<>();
        if (chatSession == null) {
            if (!TextUtils.isEmpty(chatSessionKey)) {
                ToastUtils.makeText(getActivity(), getString(R.string.error_group_info), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else {
            // Types 1 and 4 yield the login id and the peer id. Type 2 casts the session to
            // GroupEntity and takes each member's user id, so the login user is included only if
            // listed as a member. Other types leave the set empty.
            switch (chatSession.getSessionType()) {
                case 1:
                case 4:
                    originalMembers.add(imService.getLoginManager().getLoginId());
                    originalMembers.add(chatSession.getPeerId());
                    break;
                case 2:
                    for (GroupMember member : ((GroupEntity) chatSession).getMembers()) {
                        originalMembers.add(member.getUserId());
                    }
                    break;
            }
        }
        return originalMembers;

    }

    /**
     * In gradeType 3 and 4 the records go to the tapped person after confirmation: the login user
     * is refused, and an empty record list closes the screen. Other grade types open the person's
     * detail page with -1 as the second id.
     */
    @Override
    public void onPersonPicked(ContactEntity entity) {
        if (entity != null) {
            if (3 == gradeType || 4 == gradeType) {
                if (entity.getUserId() == LoginManager.getInstance().getLoginId()) {
                    ToastUtils.makeText(getActivity(), getString(R.string.chat_can_not_send_to_oneself), Toast.LENGTH_SHORT).show();
                }else if (transpondContent == null || transpondContent.isEmpty()) {
                    getActivity().finish();
                }else if (3 == gradeType) {
                    showShareDialog(entity);
                }else if (4 == gradeType) {
                    showTransportDialog(entity);
                }
            } else {
                GroupNavigator.openUserDetail(getActivity(),entity.getUserId(),-1L);
            }
        }
    }

    /**
     * Recomputes the union across all tabs on each change, since a person's selection may live in
     * any list.
     */
    @Override
    public void onSelectionChanged() {
        updateConfirmButton(getSelectedMembers());
    }

    /**
     * Returns null when no tabs exist, otherwise the union of each list's selection. The set drops
     * a person chosen on two tabs, or one read twice from a page stored at two positions.
     */
    private LinkedHashSet<ContactEntity> getSelectedMembers() {
        LinkedHashSet<ContactEntity> contactEntityLinkedHashSet = null;
        if (fragments == null|| fragments.size()==0){
            contactEntityLinkedHashSet = null;
        }else {
            contactEntityLinkedHashSet = new LinkedHashSet<>();
            for (int i = 0, size = fragments.size(); i < size; i ++) {
                Fragment fragment = fragments.get(i);
                if (fragment == null || !(fragment instanceof ClassPersonListFragment)) {
                    continue;
                }
                LinkedHashSet<ContactEntity> personEntities = ((ClassPersonListFragment) fragment).getSelectedPersons();
                contactEntityLinkedHashSet.addAll(personEntities);
            }
        }
        return contactEntityLinkedHashSet;
    }

    /**
     * Only gradeType 2 has a confirm item. The title shows the count; types 1 and 2 enable it with
     * one pick, while type 4 needs two. So type 4 with a single pick shows "1" but stays disabled.
     */
    private void updateConfirmButton(LinkedHashSet<ContactEntity> selectedMembers) {
        if (!isAdded() || getActivity().isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
            return;
        }
        if (gradeType == 2) {
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                if (confirmItem != null) {
                    confirmItem.setTitle(getString(R.string.group_of_confirm_number, selectedMembers.size()));
                    if (1 == chatSession.getSessionType() && selectedMembers.size()>= 1) {
                        confirmItem.setEnabled(true);
                    } else if(2 == chatSession.getSessionType() && selectedMembers.size()>= 1) {
                        confirmItem.setEnabled(true);
                    } else if (4 == chatSession.getSessionType() && selectedMembers.size() >= 2) {
                        confirmItem.setEnabled(true);
                    } else {
                        confirmItem.setEnabled(false);
                    }
                }
            } else {
                if (confirmItem != null) {
                    confirmItem.setTitle(getString(R.string.common_confirm));
                    confirmItem.setEnabled(false);
                }
            }
        }

    }

    /**
     * Clearing first drops any items the host added, so only gradeType 2 shows a menu, with
     * confirm disabled until a selection arrives.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if (gradeType == 2) {
            inflater.inflate(R.menu.menu_confirm, menu);
            confirmItem = menu.findItem(R.id.menu_confirm);
            confirmItem.setTitle(getString(R.string.common_confirm));
            confirmItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_confirm:
                confirmSelection();
                handled = true;
                break;
            default:
                break;
        }
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /**
     * Session types 1 and 4 ask for a temporary group name first, while type 2 adds the picks to
     * the current group at once. Both end in a GroupEvent handled by onEventMainThread, which
     * hides the progress bar on failure or closes the screen on success.
     */
    private void confirmSelection() {
        LinkedHashSet<ContactEntity> selectedMembers = getSelectedMembers();
        if (selectedMembers.size() <= 0) {
            ToastUtils.makeText(getActivity(), getString(R.string.select_group_member_empty), Toast.LENGTH_SHORT).show();
        } else {
            GroupManager groupManager = imService.getGroupManager();
            int chatType = chatSession.getSessionType();
            switch (chatType) {
                case 1:
                case 4:
                    Set<Long> memberIds = new LinkedHashSet<>();
                    for (ContactEntity contactEntity : selectedMembers) {
                        memberIds.add(contactEntity.getUserId());
                    }
                    showCreateGroupDialog(groupManager, memberIds);break;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    Set<ContactEntity> members = new HashSet<>();
                    for (ContactEntity contactEntity : selectedMembers) {
                        // Each picked entity is changed in place: its user id becomes the peer id
                        // and its real name becomes the user name before the set goes to
                        // addMembers.
                        contactEntity.setPeerId(contactEntity.getUserId());
                        contactEntity.setUserName(contactEntity.getRealName());
                        members.add(contactEntity);
                    }
                    imService.getGroupManager().addMembers(chatSession.getPeerId(), members);break;
            }
        }
    }

    /**
     * memberIds gains the login id and the session peer only when OK is pressed. A pick of {7} in
     * a chat with peer 5 and login 3 therefore creates the group from {7, 3, 5}.
     */
    private void showCreateGroupDialog(final GroupManager groupManager, final Set<Long> memberIds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialog_layout = inflater.inflate(R.layout.tt_custom_dialog, null);

        final EditText editText = (EditText) dialog_layout.findViewById(R.id.dialog_edit_content);
        TextView dialog_title = (TextView) dialog_layout.findViewById(R.id.dialog_title);
        dialog_title.setText(R.string.create_temp_group_dialog_title);
        builder.setView(dialog_layout);
        builder.setPositiveButton(getString(R.string.tt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String groupName = editText.getText().toString().trim();
                progressBar.setVisibility(View.VISIBLE);
                long loginId = imService.getLoginManager().getLoginId();
                memberIds.add(loginId);
                memberIds.add(chatSession.getPeerId());
                groupManager.createTempGroup(groupName, memberIds);
            }
        });
        builder.setNegativeButton(getString(R.string.tt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only hides the keyboard; the dialog itself closes as any AlertDialog
                // button does.
                InputMethodManager imm = (InputMethodManager) editText
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        final AlertDialog dialog = builder.create();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // OK is enabled only while the trimmed name is non-empty, so a name made only of
                // spaces cannot create a group.
                if (!isAdded() || getActivity().isFinishing() ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                String s = editable.toString().trim();
                if (TextUtils.isEmpty(s)) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
        dialog.show();

        // AlertDialog buttons exist only after show, so OK is disabled here, which applies the
        // empty-name rule before any typing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        //display keyboard
        final Timer timer = new Timer();
        // The task runs once on the timer's own thread after 100 ms. Cancelling first lets that
        // thread end, and the toggle then raises the keyboard for the name field.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100L);
    }

    /**
     * Handlers run on the main thread. Each handled event is removed from the sticky store so that
     * a later sticky registration does not replay it. Fail and timeout are handled only while
     * resumed; otherwise they stay sticky and reach the next sticky registration.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
                onMemberChangeSuccess(event);
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case GROUP_MEMBER_CHANGE_VERIFY:
                onMemberChangeVerify(event);
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case GROUP_MEMBER_CHANGE_FAIL:
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                if (isResumed()) {
                    onMemberChangeFailed(event);
                    EventBus.getDefault().removeStickyEvent(event);
                }
                break;
            case GROUP_CREATE_OK:
                onGroupCreated(event);
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case GROUP_CREATE_FAIL:
            case GROUP_CREATE_TIMEOUT:
                onGroupCreateFailed();
                EventBus.getDefault().removeStickyEvent(event);
                break;
            default:break;
        }
    }

    /**
     * The OK result tells the caller that the member change went through.
     */
    private void onMemberChangeSuccess(GroupEvent event) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Hides the progress bar so the user can try again, and shows the event's message or a default
     * text.
     */
    private void onMemberChangeFailed(GroupEvent event) {
        progressBar.setVisibility(View.GONE);
        String hint = event.getErrorMsg();
        if (TextUtils.isEmpty(hint)) {
            hint = getString(R.string.change_temp_group_failed);
        }
        ToastUtils.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * A pending owner verification still counts as done. The message is shown only while resumed,
     * but the result is OK and the screen closes either way.
     */
    private void onMemberChangeVerify(GroupEvent event) {
        if (isResumed()) {
            String hint = event.getErrorMsg();
            if (TextUtils.isEmpty(hint)) {
                hint = getString(R.string.group_of_wait_group_owner_verify);
            }
            ToastUtils.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Opens the new group's chat before finishing, so the user lands in the group rather than back
     * on the caller.
     */
    private void onGroupCreated(GroupEvent event) {
        String sessionKey = event.getGroupEntity().getSessionKey();
        GroupNavigator.openGroupChat(getActivity(),sessionKey,true);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Leaves the selection in place so the user can confirm again.
     */
    private void onGroupCreateFailed() {
        progressBar.setVisibility(View.GONE);
        ToastUtils.makeText(getActivity(), getString(R.string.create_temp_group_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * gradeType is always saved, while class info and records are saved only when present. For any
     * that are absent, onCreate keeps the values from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        if (classInfo != null){
            outState.putSerializable("CLASS_INFO",classInfo);
        }
        outState.putInt("CLS_AND_GRADE_TYPE", gradeType);
        if (transpondContent != null && !transpondContent.isEmpty()) {
            outState.putSerializable("KEY_TRANSPOND_CONTENT", transpondContent);
        }
    }


    /**
     * Unregistering here matches the sticky registration in setupSession; isRegistered covers the
     * cases where registration was never reached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard(searchEditText);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    /**
     * 显示分享弹窗
     */
    private void showShareDialog(final ContactEntity contactEntity) {
        // Previews only the first record. Names longer than six characters are cut, so a
        // nine-character name becomes its first six characters plus an ellipsis, while a name of
        // exactly six stays whole.
        String info = FileUtils.getDisplayContent(transpondContent.get(0));
        String name = DisplayNameUtils.getDisplayName(contactEntity);
        String name2;
        if (name.length() > 6) {
            name2 = name.substring(0, 6) + "...";
        } else {
            name2 = name;
        }
        shareDialog.withTitleRes(R.string.share).withDividerColor("#11000000").withTitleColor(R.color.color_ff333333)
                .withMessage(info + "<br />给 " + name2).withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF").withCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein)
                .withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.tt_ok)).setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShare(contactEntity);
            }
        }).show();
    }

    /**
     * The records are forwarded only from the load callback, after the target's detail arrives and
     * passes the permission check. With nothing to send, the screen just closes.
     */
    private void sendShare(final ContactEntity contactEntity) {
        if(shareDialog.isShowing()){
            shareDialog.dismiss();
        }
        if (transpondContent != null && !transpondContent.isEmpty()) {
            loadUserDetail(contactEntity, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
                @Override
                public void onProgressUpdate(int index, Pair<UserDetail, UserDetail>... values) {
                    // The callback may arrive after the user has left, so a detached fragment or a
                    // closing activity is ignored. The user id check drops a detail that belongs
                    // to someone else.
                    if (values != null && values.length > 0 && values[0] instanceof Pair && contactEntity != null) {
                        if (!isAdded() || getActivity() == null || getActivity().isFinishing() ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }
                        UserDetail owner = values[0].first;
                        UserDetail contact = values[0].second;
                        if (contactEntity.getUserId() == contact.userId) {
                            // Forwarding needs CAN_CHAT between the login user and the target. Any
                            // other result shows a prompt and keeps the screen open.
                            ChatPermissionChecker.ChatPermission permission = IMServiceManager.getInstance().getPermissionChecker().checkPermission(owner, contact);
                            if(permission != ChatPermissionChecker.ChatPermission.CAN_CHAT){
                                showPrompt(getString(R.string.common_dialog_title_prompt),getString(R.string.chat_not_friend_tip));
                            }else{
                                for (int i = 0; i < transpondContent.size(); i++) {
                                    ChatPermissionChecker.getInstance().forwardMessage(transpondContent.get(i), contactEntity);
                                }
                                ToastUtils.makeText(getActivity(), getString(R.string.shared), Toast.LENGTH_SHORT).show();
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                    }
                }
            });
        } else {
            getActivity().finish();
        }
    }

    /**
     * 显示转发弹窗
     */
    private void showTransportDialog(final ContactEntity contactEntity) {
        // Uses the same preview and name cut as the share dialog, but the message comes from a
        // format string that takes the preview and the name.
        String info = FileUtils.getDisplayContent(transpondContent.get(0));
        String name = DisplayNameUtils.getDisplayName(contactEntity);
        String name2;
        if (name.length() > 6) {
            name2 = name.substring(0, 6) + "...";
        } else {
            name2 = name;
        }
        shareDialog.withTitleRes(R.string.chat_info_transport).withTitleColor(R.color.color_ff333333)
                .withMessage(String.format(getString(R.string.chat_transport_message), info, name2))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF").withCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein)
                .withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.tt_ok)).setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTransport(contactEntity);
            }
        }).show();
    }

    /**
     * Follows the same load, check and forward steps as sendShare, and differs only in the
     * confirmation text.
     */
    private void sendTransport(final ContactEntity contactEntity) {
        if(shareDialog.isShowing()){
            shareDialog.dismiss();
        }
        if (transpondContent != null && !transpondContent.isEmpty()) {
            loadUserDetail(contactEntity, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
                @Override
                public void onProgressUpdate(int index, Pair<UserDetail, UserDetail>... values) {
                    if (values != null && values.length > 0 && values[0] instanceof Pair && contactEntity != null) {
                        if (!isAdded() || getActivity() == null || getActivity().isFinishing() ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }
                        UserDetail owner = values[0].first;
                        UserDetail contact = values[0].second;
                        if (contactEntity.getUserId() == contact.userId) {
                            ChatPermissionChecker.ChatPermission permission = IMServiceManager.getInstance().getPermissionChecker().checkPermission(owner, contact);
                            if(permission != ChatPermissionChecker.ChatPermission.CAN_CHAT){
                                showPrompt(getString(R.string.common_dialog_title_prompt),getString(R.string.chat_not_friend_tip));
                            }else{
                                for (int i = 0; i < transpondContent.size(); i++) {
                                    ChatPermissionChecker.getInstance().forwardMessage(transpondContent.get(i), contactEntity);
                                }
                                ToastUtils.makeText(getActivity(), getString(R.string.chat_have_send), Toast.LENGTH_SHORT).show();
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                    }
                }
            });
        } else {
            getActivity().finish();
        }
    }

    /**
     * Runs the detail load on a background task, cancelling one that is still running first. The
     * callback is reached only through postProgress, with the cached detail when offline or the
     * fetched one when online; the other exits return null without posting, so nothing is
     * forwarded.
     */
    private void loadUserDetail(final ContactEntity contactEntity, ProgressCallback<Pair<UserDetail, UserDetail>> callback) {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new AsyncLoadTask<>(getActivity());
        loadTask.setTaskCount(1);
        loadTask.setLoadFunction(new AsyncLoadFunction<ContactEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>() {
            @Override
            public Pair<UserDetail, UserDetail> load(LoaderTask<ContactEntity, Pair<UserDetail, UserDetail>,
                    Pair<UserDetail, UserDetail>> task, ContactEntity param) throws Exception {
                // The permission check needs the login user's own detail. When it is not stored
                // yet, a fetch is started and this load ends without a result, so the user must
                // pick again.
                if (param != null && !task.isCancelled()) {
                    long userId = param.getUserId();
                    UserDetail userLocal = IMServiceManager.getInstance().getIMService().getUserDetailManager()
                            .getUserDetail(IMServiceManager.getInstance().getLoginManager().getLoginId());
                    if (userLocal == null) {
                        UserCache.getInstance().fetchUserDetail(Long.valueOf(LoginManager.getInstance().getLoginId()));
                        return null;
                    }
                    if (task.isCancelled()) {
                        return null;
                    }
                    // A cached detail file is used only while offline. With a network the fetch
                    // below still runs, so cached data never replaces fresh data.
                    if (!TextUtils.isEmpty(param.getDetailPath())) {
                        File cacheFile = new File(param.getDetailPath());
                        if (cacheFile.exists() && cacheFile.isFile()) {
                            BufferedSource source = Okio.a(Okio.a(cacheFile));
                            UserDetail userRemote;
                            try {
                                userRemote = JsonUtils.fromJson(source.q(), UserDetail.class);
                            } finally {
                                source.close();
                            }
                            if (task.isCancelled()) {
                                return null;
                            }
                            if (userLocal != null) {
                                if (!NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                                    task.postProgress(new Pair<>(userLocal, userRemote));
                                    return null;
                                }
                            }
                        }
                    }

                    // Offline with no cached file there is no detail to check, so the load ends
                    // quietly.
                    if (!NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                        return null;
                    }

                    Map<String, Object> headMap = new HashMap<>();
                    headMap.put("ticket", LoginManager.getInstance().getTicket());
                    headMap.put("_s", "user");
                    headMap.put("_m", "get_userDetailInfo");
                    headMap.put("mType", "w");
                    headMap.put("device", "android");
                    headMap.put("vercode", LoginManager.getInstance().getVersionCode());

                    ApiService apiService = ApiClient.getInstance().retrofit.a(ApiService.class);
                    // The form carries one field, data, holding the JSON of {userId: id}.
                    Map<String, Object> map = new HashMap<>();
                    map.put("userId", userId);
                    FormBody.Builder actionBuilder = new FormBody.Builder();
                    actionBuilder.a("data", JsonUtils.toJson(map));
                    FormBody formBody = actionBuilder.a();
                    // up to four attempts; a parse failure on the third one is logged and rethrown
                    int tryTimes = 0;
                    // An attempt that ends without an exception and without a successful parsed
                    // response falls through to the next one. Caught failures on attempts other
                    // than the third are swallowed, so four failed attempts end in null.
                    do {
                        if (task.isCancelled()) {
                            return null;
                        }
                        tryTimes++;
                        Call<ResponseBody> call = apiService.post("https://api.school.example/api/w/invoke.htm", headMap, formBody);
                        try {
                            Response<ResponseBody> response = call.a();
                            if (response.a()) {
                                try {
                                    ApiResponse userResponse = JsonUtils.parseJson(new String(response.b().e(),
                                            Charset.defaultCharset()), ApiResponse.class);
                                    if (userResponse.success) {
                                        UserDetail remoteUser = userResponse.data;
                                        if (remoteUser == null || task.isCancelled()) {
                                            return null;
                                        }
                                        // Progress is posted before the cache write, so the
                                        // callback can act even if saving the file fails
                                        // afterwards.
                                        task.postProgress(new Pair<>(userLocal, remoteUser));
                                        // The fetched detail is cached as user_<id> in a user
                                        // folder under the app cache, and that path is stored on
                                        // the contact as its detail path, which later loads read
                                        // when offline.
                                        File userDir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
                                        if (!userDir.exists()) {
                                            userDir.mkdir();
                                        }
                                        File userDetailFile = new File(userDir, "user_" + contactEntity.getUserId());
                                        if (!userDetailFile.exists()) {
                                            userDetailFile.createNewFile();
                                        }
                                        BufferedSink sink = Okio.a(Okio.b(userDetailFile));
                                        sink.b(JsonUtils.toJson(remoteUser));
                                        sink.flush();
                                        sink.close();

                                        UserDetail userDetail = userResponse.data;
                                        ContactEntity _contactEntity = contactEntity;
                                        if (_contactEntity == null) {
                                            _contactEntity = new ContactEntity();
                                        }
                                        _contactEntity.setPeerId(userResponse.data.userId);
                                        // A person not already in the contact map is saved with
                                        // contact type -1; an existing contact keeps its type.
                                        if(!IMServiceManager.getInstance().getContactManager().getContactMap().containsKey(userDetail.userId)){
                                            _contactEntity.setContactType(-1);
                                        }
                                        _contactEntity.setPhoto(userDetail.photo);
                                        _contactEntity.setNick(userDetail.nick);
                                        _contactEntity.setUserName(userDetail.userName);
                                        _contactEntity.setLoginName(userDetail.loginName);
                                        _contactEntity.setSex(userDetail.sex);
                                        _contactEntity.setDetailPath(userDetailFile.getAbsolutePath());
                                        IMServiceManager.getInstance().getContactManager().saveContact(_contactEntity);
                                        return null;
                                    }
                                } catch (com.google.a.p | IOException ex) {
                                    if (tryTimes == 3) {
                                        Request request = call.d();
                                        RequestBody requestBody = request.d();
                                        boolean hasBody = requestBody != null;
                                        if (hasBody) {
                                            Buffer buffer = new Buffer();
                                            try {
                                                requestBody.a(buffer);
                                            } catch (IOException ioex) {
                                                ioex.printStackTrace();
                                            }

                                            // The logged entry holds the request URL, without
                                            // its query, and the encoded form body.
                                            String url = request.a().toString();
                                            BuglyLog.i(ContactManager.class.getSimpleName(), "Url=" + (url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url) + " --Body--  " + buffer.a(
                                                    Charset.forName("UTF-8")));
                                        }
                                        throw ex;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                    } while (tryTimes <= 3);
                }
                return null;
            }
        });
        // The callback is attached before execute, so the task has its receiver in place before it
        // can post progress.
        loadTask.setProgressCallback(callback);
        loadTask.execute(contactEntity);
    }

    /**
     * Shows a one-button notice on the shared dialog builder; OK only dismisses it.
     */
    private void showPrompt(String title,String message) {
        shareDialog.withTitle(title)
                .withMessage(message).withTitleColor(R.color.color_ff333333)
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF").withCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein)
                .withButton1Text(getString(R.string.tt_ok)).setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        }).show();
    }

}
