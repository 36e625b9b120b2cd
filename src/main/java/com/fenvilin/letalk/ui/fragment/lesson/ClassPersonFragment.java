/*
 * Shows a class's members as tabbed, searchable lists and acts on a member picked in one of them,
 * with the mode taken from the launching intent. onCreate restores the class, mode and forwarded
 * messages from the intent or saved state. onViewCreated then builds the views, looks up the chat
 * session, gathers its member IDs, builds one list tab per class role and registers for sticky
 * group events. In mode 2 the list fragments report checks through onSelectionChanged, and the
 * menu's confirm button either creates a group from the chosen users or adds them to the current
 * group, with the outcome arriving through onEventMainThread. In modes 3 and 4 a tapped member is
 * confirmed in a dialog, both users' details are fetched on a background task, and the messages
 * are dispatched only when the chat permission check passes; any other mode opens the member's
 * contact info.
 */
package com.fenvilin.letalk.ui.fragment.lesson;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.Html;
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

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncWork;
import com.fenvilin.letalk.async.ContextTask;
import com.fenvilin.letalk.async.ProgressCallback;
import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.ClassInfo;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.adapter.ClassRingVpAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.VpTabLayout;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkViewPager;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effects.DialogAnimation;
import com.tencent.bugly.crashreport.BuglyLog;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.Request;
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
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 班级成员页
 */
public class ClassPersonFragment extends BaseFragment implements ClassPersonListFragment.SelectionListener {

    /**
     * Class whose members are listed; if it is still null at the end of onCreate the activity is
     * backed out and initData returns at once.
     */
    private ClassInfo classInfo;
    // 2--选择成员建群或加人; 3--分享; 4--转发
    private int clsAndGradeType = 0;
    /**
     * 被分享的内容
     */
    private ArrayList<? extends ChatMessage> transpondContent = new ArrayList<>();

    /**
     * Background task that loads the signed-in user's detail and one contact's detail;
     * fetchUserDetail cancels a running instance before starting a new one, so only the latest
     * request publishes to its callback.
     */
    private ContextTask<ContactEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> userDetailTask;

    /**
     * Set in initData; a null service there finishes the activity, so the later handlers that use
     * it run only when it was found.
     */
    private IMService imService;
    /**
     * Chat session resolved from the intent's session key; its type decides which member IDs are
     * preset, when confirm is enabled and whether confirm creates a group or adds members to one.
     */
    private SessionEntity session;
    private VpTabLayout tabLayout;
    private SearchEditText searchEdit;
    private LeTalkViewPager viewPager;
    /**
     * Maps tab position to list fragment and is rebuilt by setupTabs; the same fragment instance
     * can sit at several positions when two roles map to one tab kind.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private ClassRingVpAdapter pagerAdapter;
    /**
     * Key read from the "chat_session_key" extra; it may be absent, in which case session stays
     * null.
     */
    private String sessionKey;
    /**
     * Shown while a group create or add request is pending and hidden again by the failure
     * handlers; on success the activity finishes instead.
     */
    private FrameLayout progressBar;
    private TextView cancelText;
    /**
     * Exists only after onCreateOptionsMenu has run in mode 2; it stays null in other modes, which
     * updateConfirmButton checks before touching it.
     */
    private TextView confirmButton;
    /**
     * One dialog builder reused by the share, forward and prompt dialogs; each use reconfigures it
     * through the with calls before show.
     */
    private DialogBuilder dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // Intent values are read first and saved-state values after, so on recreation the saved
        // copy replaces whatever the intent carried.
        if (intent != null && intent.hasExtra("CLASS_INFO")) {
            classInfo = (ClassInfo) intent.getSerializableExtra("CLASS_INFO");
        }
        // 恢复Bundle
        if (savedInstanceState != null && savedInstanceState.containsKey("CLASS_INFO")) {
            classInfo = (ClassInfo) savedInstanceState.getSerializable("CLASS_INFO");
        }

        // With no class there is nothing to list, so the screen backs out and the remaining extras
        // are not read.
        if (null == classInfo) {
            getActivity().onBackPressed();

        } else {
            if (intent != null && intent.hasExtra("CLS_AND_GRADE_TYPE")) {
                // Because hasExtra was checked, the fallback of 1 applies only when the key holds
                // no int; with no extra at all the field stays 0, which sends taps to the
                // contact-info branch of onItemChecked.
                clsAndGradeType = intent.getIntExtra("CLS_AND_GRADE_TYPE", 1);
            }
            // 恢复Bundle
            if (savedInstanceState != null && savedInstanceState.containsKey("CLS_AND_GRADE_TYPE")) {
                clsAndGradeType = savedInstanceState.getInt("CLS_AND_GRADE_TYPE", 1);
            }

            if (intent != null && intent.hasExtra("KEY_TRANSPOND_CONTENT")) {
                // Replaces the empty default list; a null value stored under the key would leave
                // the field null, which the share and forward paths test for before using it.
                transpondContent = (ArrayList<? extends ChatMessage>) intent.getSerializableExtra("KEY_TRANSPOND_CONTENT");
            }

            // 恢复Bundle
            if (savedInstanceState != null && savedInstanceState.containsKey("KEY_TRANSPOND_CONTENT")) {
                transpondContent = (ArrayList<? extends ChatMessage>) savedInstanceState.getSerializable("KEY_TRANSPOND_CONTENT");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_person, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initViews must find tabLayout and viewPager before initData calls
        // setupTabs, which adds tabs to the one and binds the adapter to the other.
        initTitle();
        initViews(view);
        initData();
    }


    private void initTitle() {
        if (classInfo != null) {
            // The toolbar title is the class name; without a class the title is left as it was.
            setTitle(classInfo.className);
        }
    }

    private void initViews(View view) {
        progressBar = (FrameLayout) view.findViewById(R.id.progress_bar);
        tabLayout = (VpTabLayout) view.findViewById(R.id.vp_tab_layout);

        searchEdit = (SearchEditText) view.findViewById(R.id.search);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);

        viewPager = (LeTalkViewPager) view.findViewById(R.id.vPager);

        // Outside mode 2 focusing the search box hides the toolbar and shows the cancel text, and
        // losing focus reverses both; in mode 2 the toolbar stays and cancel follows whether the
        // box has text.
        if (clsAndGradeType != 2) {
            searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Both views change only when the toolbar exists, so without one the
                        // cancel text keeps its visibility.
                        if (toolbar != null) {
                            toolbar.setVisibility(View.GONE);
                            cancelText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (toolbar != null) {
                            toolbar.setVisibility(View.VISIBLE);
                            cancelText.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text events can arrive after the fragment is detached or while the activity is
                // finishing, so they are dropped then; isDestroyed exists only from API 17, so
                // older devices skip that part.
                if (ClassPersonFragment.this.isAdded() && null != s && !getActivity().isFinishing() &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !ClassPersonFragment.this.getActivity().isDestroyed())) {

                    String search = s.toString().trim();

                    // An empty or all-space query restores every tab's full list, since earlier
                    // tab switches may have filtered tabs other than the one now shown.
                    if (TextUtils.isEmpty(search)) {
                        resetFragmentFilters();
                        if (clsAndGradeType == 2) {
                            // In mode 2 cancel is tied to the text, so clearing it hides cancel
                            // again.
                            cancelText.setVisibility(View.GONE);
                        }

                    } else {
                        // Non-empty text filters only the selected tab; the tab listener added in
                        // setupTabs re-applies the same text when the user switches tabs.
                        filterMembers(search);
                        cancelText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 2 cancel just clears the box, which through the watcher above resets all
                // lists and hides cancel; in other modes it restores the toolbar and drops focus
                // instead.
                if (clsAndGradeType == 2) {
                    searchEdit.setText("");
                } else {
                    if (toolbar != null) {
                        toolbar.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                        // Clearing focus also fires the focus listener, which repeats the toolbar
                        // and cancel changes made just above.
                        searchEdit.clearFocus();
                        hideKeyboard(searchEdit);
                    }
                }
            }
        });

        // Built once per view here and then reused by every dialog this fragment shows.
        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
    }


    /**
     * Walks keys 0 to size minus 1 with get(i), which matches setupTabs filling keys densely from
     * 0; a fragment placed at two positions is refreshed once per position.
     */
    private void resetFragmentFilters() {
        int n = fragments.size();
        for (int i = 0; i < n; i++) {
            Fragment child = fragments.get(i);

            if (child instanceof ClassPersonListFragment) {
                ((ClassPersonListFragment) child).refreshList();
            }
        }
    }

    private void filterMembers(String search) {
        // Pass it to the fragment visible
        int position = tabLayout.getSelectedTabPosition();
        // A position with no fragment yields null, which the instanceof test skips, so nothing is
        // filtered.
        Fragment child = fragments.get(position);

        if (child instanceof ClassPersonListFragment) {
            ((ClassPersonListFragment) child).search(search);
        }
    }

    /**
     * Runs once from onViewCreated after the views exist; it needs the IM service for the session
     * lookup and for the later group and message calls.
     */
    private void initData() {
        if (null == classInfo) {
            return;
        }

        imService = IMProxy.getInstance().getIMService();
        // Without the IM service no session or group work is possible, so it drops any event bus
        // registration and finishes the activity.
        if (imService == null) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }


            getActivity().finish();
            return;
        }

        sessionKey = getActivity().getIntent().getStringExtra("chat_session_key");

        // Only a non-empty key is looked up; the found session may still be null, which
        // collectMemberIds treats as an error.
        if (!TextUtils.isEmpty(sessionKey))
            session = imService.getNotifyManager().findPeerEntity(sessionKey);

        // Member IDs are gathered before the tabs are built because every list fragment receives
        // the same set in setParams.
        LinkedHashSet<Long> memberIds = collectMemberIds();

        setupTabs(memberIds);

        // registerSticky also hands over the latest sticky GroupEvent already posted, so a result
        // posted earlier still reaches onEventMainThread; each case that handles one removes it so
        // it is not handed over again.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Creates three list fragments, one per code passed to setParams, and places one at each
     * position of classInfo.roles; for roles [101, 100, 103] positions 0 and 2 hold the same
     * teacher instance and position 1 holds the student one.
     */
    private void setupTabs(LinkedHashSet<Long> memberIds) {
        // 重建Tabs
        if (fragments == null) {
            // Clearing instead of replacing keeps the same SparseArray object that the adapter may
            // already hold.
            fragments = new SparseArray<>();
        } else {
            fragments.clear();
        }

        SparseArray<String> titles = new SparseArray<>();

        ClassPersonListFragment teacher = new ClassPersonListFragment();
        ClassPersonListFragment student = new ClassPersonListFragment();
        ClassPersonListFragment parent = new ClassPersonListFragment();
        // All three fragments get the same class ID, mode, member IDs and session key, differing
        // only in the role code; this fragment is their selection listener, so their checks and
        // taps come back to onItemChecked and onSelectionChanged.
        teacher.setParams(101L, classInfo.classId, this.clsAndGradeType, memberIds, sessionKey);
        student.setParams(100L, classInfo.classId, this.clsAndGradeType, memberIds, sessionKey);
        parent.setParams(102L, classInfo.classId, this.clsAndGradeType, memberIds, sessionKey);
        teacher.setSelectionListener(this);
        student.setSelectionListener(this);
        parent.setSelectionListener(this);

        String title;
        for (int i = 0; i < classInfo.roles.size(); i++) {
            // Roles 101 and 103 both use the teacher fragment, 102 uses the parent fragment, and
            // any other code falls through to the student fragment with the student title.
            if (classInfo.roles.get(i) == 101 || classInfo.roles.get(i) == 103) {
                fragments.put(i, teacher);
                title = getString(R.string.contact_teacher);

            } else if (classInfo.roles.get(i) == 102) {
                fragments.put(i, parent);
                title = getString(R.string.contact_patriarch);

            } else {
                fragments.put(i, student);
                title = getString(R.string.contact_student);
            }

            // Titles and tabs are added in the same index order as fragments, so tab i always
            // names the fragment stored at key i.
            titles.put(i, title);
            tabLayout.addTab(title);//添加tablayour标题  从0到N 依次添加
        }

        // The adapter is created once and only updated on later rebuilds, so the child fragment
        // manager keeps a single adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new ClassRingVpAdapter(getChildFragmentManager(), fragments, titles);

        } else {
            pagerAdapter.update(fragments, titles);
        }

        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the tab count, so the ViewPager keeps every page around
        // instead of dropping pages that scroll out of view.
        viewPager.setOffscreenPageLimit(fragments.size());

        // Set up scrolling behaviour on viewpager and selection behaviour on group
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout.getTabLayout()));
        tabLayout.setupWithViewPager(viewPager);//在这个函数里对viewpager和tabLayout进行了联动
        // Switching tabs re-applies the current search text, because filterMembers only narrowed
        // the tab that was selected when the text changed; an empty box leaves the new tab as it
        // is.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String search = searchEdit.getText().toString();

                if (!TextUtils.isEmpty(search)) {
                    filterMembers(search);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns unique IDs in insertion order: every member of a group session (type 2), self then
     * peer for types 1 and 4, and an empty set for other types or when there is no session.
     */
    private LinkedHashSet<Long> collectMemberIds() {

        LinkedHashSet<Long> memberIds = new LinkedHashSet<>();
        // check session if valid first
        if (session == null) {
            // A key that resolves to no session counts as an error and the activity finishes; no
            // key at all just means no preset members and no message.
            if (!TextUtils.isEmpty(sessionKey)) {
                ToastUtils.makeText(getActivity(), getString(R.string.error_group_info), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else {
            switch (session.getType()) {
                case 2:
                    // The cast relies on type 2 sessions being GroupEntity instances, which is how
                    // this switch tells group sessions apart.
                    GroupEntity group = (GroupEntity) session;

                    for (GroupMemberEntity member : group.getMemberList()) {
                        memberIds.add(member.getPeerId());
                    }
                    break;

                case 1:
                case 4:
                    long selfId = imService.getUserInfoManager().getPeerId();
                    long peerId = session.getPeerId();
                    // The set keeps a single entry if self and peer share an ID.
                    memberIds.add(selfId);
                    memberIds.add(peerId);
                    break;

                default:
                    break;
            }
        }
        return memberIds;
    }

    /**
     * Called by a list fragment when a user is tapped; a null user is ignored.
     */
    @Override
    public void onItemChecked(ContactEntity user) {
        if (user != null) {
            if (3 == clsAndGradeType || 4 == clsAndGradeType) {
                // 分享或转发
                if (user.getPeerId() == IMLoginManager.getInstance().getPeerId()) {
                    ToastUtils.makeText(getActivity(), getString(R.string.chat_can_not_send_to_oneself),
                            Toast.LENGTH_SHORT).show();
                } else if (transpondContent == null || transpondContent.isEmpty()) {
                    // Nothing to send means the screen has no purpose, so it closes.
                    getActivity().finish();
                } else {
                    if (3 == clsAndGradeType) {
                        showShareDialog(user);
                    } else if (4 == clsAndGradeType) {
                        showTransportDialog(user);//clsAndGradeType为4时执行此方法
                    }
                }

            } else {
                // 跳到Chat页
                ChatUiHelper.openContactInfo(getActivity(), user.getPeerId(), -1L);
            }
        }
    }

    /**
     * Recomputes the whole selection from all tabs on every change rather than tracking single
     * checks.
     */
    @Override
    public void onSelectionChanged() {
        LinkedHashSet<ContactEntity> users = collectSelectedContacts();
        updateConfirmButton(users);
    }

    /**
     * Unions the checked users of all tabs in tab order; a fragment shown at two positions returns
     * the same entity objects twice, which the set stores once. Returns null when there are no
     * tabs.
     */
    private LinkedHashSet<ContactEntity> collectSelectedContacts() {
        LinkedHashSet<ContactEntity> users = null;

        if (fragments != null && fragments.size() != 0) {
            users = new LinkedHashSet<>();
            int n = fragments.size();

            for (int i = 0; i < n; i++) {
                Fragment child = fragments.get(i);

                if (child instanceof ClassPersonListFragment) {
                    users.addAll(((ClassPersonListFragment) child).getCheckedUsers());
                }
            }
        }

        return users;
    }

    /**
     * 设置 menu_confirm 文案
     */
    private void updateConfirmButton(LinkedHashSet<ContactEntity> users) {
        // Skips UI work once the fragment is detached or the activity is finishing; isDestroyed is
        // only asked from API 17.
        if (!isAdded() || getActivity().isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()))
            return;
        // Only mode 2 has a confirm button, so other modes leave the menu untouched.
        if (clsAndGradeType == 2) {
            if (users == null || users.isEmpty()) {
                if (confirmButton != null) {
                    confirmButton.setText(getString(R.string.common_confirm));
                    confirmButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_bbbbbb));
                    confirmButton.setEnabled(false);
                }
            } else {
                if (confirmButton != null) {
                    confirmButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                    // The label shows the count, for example three checked users fill
                    // group_of_confirm_number with 3.
                    confirmButton.setText(getString(R.string.group_of_confirm_number, users.size()));

                    // Group sessions and type 1 enable confirm from one pick, type 4 needs two;
                    // for example a type 4 session with one pick shows the count but stays grey
                    // and disabled, as does any pick with no session.
                    if (session != null && 2 == session.getType() && users.size() >= 1) {
                        confirmButton.setEnabled(true);
                    } else if (session != null && 1 == session.getType() && users.size() >= 1) {
                        confirmButton.setEnabled(true);
                    } else if (session != null && 4 == session.getType() && users.size() >= 2) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_bbbbbb));
                        confirmButton.setEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing drops items inflated elsewhere, so outside mode 2 the menu is left empty.
        menu.clear();
        if (clsAndGradeType == 2) {
            inflater.inflate(R.menu.menu_create_group, menu);

            MenuItem item = menu.findItem(R.id.menu_confirm);
            // Get the custom view and setup behaviour
            confirmButton = (TextView) item.getActionView().findViewById(R.id.right_text_btn);

            // Confirm starts grey and disabled until onSelectionChanged sees a valid selection.
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_bbbbbb));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
        }
    }

    /**
     * 确认提交成员选择
     */
    private void confirmSelection() {
        // The selection is read again at click time, and an empty one only shows a toast and
        // stops.
        LinkedHashSet<ContactEntity> users = collectSelectedContacts();

        if (users.size() <= 0) {
            ToastUtils.makeText(getActivity(), getString(R.string.select_group_member_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        GroupManager groupManager = imService.getGroupManager();
        // The session type picks the action: types 1 and 4 ask for a name and create a new group,
        // type 2 adds the picked users to the existing group.
        int mSessionType = session.getType();
        switch (mSessionType) {
            case 1:
            case 4:
                // Only peer IDs are needed for group creation, kept in pick order.
                Set<Long> memberIds = new LinkedHashSet<>();
                for (ContactEntity user : users) {
                    memberIds.add(user.getPeerId());
                }
                showCreateGroupDialog(groupManager, memberIds);
                break;
            case 2:
                // The spinner stays until a GROUP_MEMBER_CHANGE event arrives; success and verify
                // finish the activity, and failure or timeout hide it only when the event is
                // handled while resumed.
                progressBar.setVisibility(View.VISIBLE);
                Set<ContactEntity> userEntities = new HashSet<>();
                for (ContactEntity user : users) {
                    user.setPeerId(user.getPeerId());
                    user.setRealName(user.getRealName());
                    userEntities.add(user);
                }
                // 请求添加群成员
                imService.getGroupManager().addGroupMembers(session.getPeerId(),
                        userEntities);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for a group name in a dialog; OK adds self and the session peer to the chosen IDs and
     * requests creation, whose outcome arrives as a GROUP_CREATE event handled in
     * onEventMainThread.
     */
    private void showCreateGroupDialog(final GroupManager groupManager, final Set<Long> memberIds) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.tt_custom_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edit_content);
        final TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(R.string.create_temp_group_dialog_title);
        dialogBuilder.setView(view);

        dialogBuilder.setPositiveButton(getString(R.string.tt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String groupName = editText.getText().toString().trim();
                progressBar.setVisibility(View.VISIBLE);
                long selfId = imService.getUserInfoManager().getPeerId();
                // The set drops IDs already picked; for example picks {7, 9} with self 5 and peer
                // 9 become {7, 9, 5}.
                memberIds.add(selfId);
                memberIds.add(session.getPeerId());
                // create group
                groupManager.createAutoGroup(groupName, memberIds);
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.tt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                //强制隐藏键盘
                InputMethodManager imm = ((InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
            }
        });

        // This local dialog hides the field of the same name, so the watcher and the calls below
        // act on this AlertDialog and not on the shared builder.
        final AlertDialog dialog = dialogBuilder.create();

        // 让输入框监听器 控制 dialog按钮状态
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignores edits that arrive after the fragment is detached or the activity is
                // finishing.
                if (ClassPersonFragment.this.isAdded() && !getActivity().isFinishing() &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {

                    String content = s.toString().trim();
                    // A name that is empty after trimming keeps OK disabled, so createAutoGroup
                    // never receives a blank name from this dialog.
                    if (TextUtils.isEmpty(content)) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            }
        });

        // AlertDialog.getButton returns the button only once the dialog has been shown, so OK is
        // disabled right after show.
        dialog.show();
        // 一开始是不可用的
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // After 100 ms the timer toggles the soft keyboard for the name field and then cancels
        // itself, which ends its thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                timer.cancel();
            }
        }, 100);
    }

    /**
     * Runs on the main thread for group results; each handled result is removed from sticky
     * storage so a later sticky registration does not receive it again.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(GroupEvent event) {
        switch (event.getResult()) {
            case GROUP_CREATE_OK:
                onGroupCreateOk(event);
                // 回退栈的数据data 取消粘性事件中的数据
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case GROUP_MEMBER_CHANGE_SUCCESS:
                onGroupChangeSuccess(event);
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case GROUP_MEMBER_CHANGE_VERIFY:
                onGroupChangeVerify(event);
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case GROUP_MEMBER_CHANGE_FAIL:
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                // Change failures and timeouts are acted on only while resumed; otherwise the
                // event stays sticky and this handler does nothing with it.
                if (isResumed()) {
                    onGroupChangeFailed(event);
                    EventBus.getDefault().removeStickyEvent(event);
                }
                break;
            case GROUP_CREATE_FAIL:
            case GROUP_CREATE_TIMEOUT:
                onGroupCreateFailed();
                EventBus.getDefault().removeStickyEvent(event);
                break;
        }
    }


    private void onGroupChangeSuccess(GroupEvent event) {
        // RESULT_OK tells the calling screen that members were added before this one closes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void onGroupChangeFailed(GroupEvent event) {
        progressBar.setVisibility(View.GONE);
        String failMessage = event.getText();
        if (TextUtils.isEmpty(failMessage)) {
            failMessage = getString(R.string.change_temp_group_failed);
        }

        ToastUtils.makeText(getActivity(), failMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * The toast appears only while resumed, but the result is set and the activity finishes either
     * way, since the request was accepted pending the group owner.
     */
    private void onGroupChangeVerify(GroupEvent event) {
        if (isResumed()) {
            String verifyMessage = event.getText();
            if (TextUtils.isEmpty(verifyMessage)) {
                verifyMessage = getString(R.string.group_of_wait_group_owner_verify);
            }

            ToastUtils.makeText(getActivity(), verifyMessage, Toast.LENGTH_SHORT).show();
        }

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Opens the new group's chat with the create flag set, then reports success and closes this
     * screen.
     */
    private void onGroupCreateOk(GroupEvent event) {
        String groupSessionKey = event.getGroup().getSessionKey();
        ChatUiHelper.openChatWithCreateFlag(getActivity(), groupSessionKey, true);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Leaves the activity open so the user can try again after the toast.
     */
    private void onGroupCreateFailed() {
        progressBar.setVisibility(View.GONE);
        ToastUtils.makeText(getActivity(), getString(R.string.create_temp_group_failed), Toast.LENGTH_SHORT).show();
    }


    /**
     * Saves what onCreate restores; an empty forward list is not saved, so on recreation the field
     * falls back to the intent's value or the empty default.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (classInfo != null) {
            outState.putSerializable("CLASS_INFO", classInfo);
        }

        outState.putInt("CLS_AND_GRADE_TYPE", clsAndGradeType);
        if (transpondContent != null && !transpondContent.isEmpty()) {
            outState.putSerializable("KEY_TRANSPOND_CONTENT", transpondContent);
        }
    }


    /**
     * Unregisters from the event bus so no later GroupEvent reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        hideKeyboard(searchEdit);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 展示发送弹框  type = 3 分享
    private void showShareDialog(ContactEntity user) {
        // Only the first message is previewed, and a recipient name over six characters is cut,
        // for example "Alexandra" becomes "Alexan...".
        String msg = StringUtils.getMessageText(this.transpondContent.get(0));
        String peer = UserNameUtils.getShownName(user);
        if (peer.length() > 6) {
            peer = peer.substring(0, 6).concat("...");
        }

        // The message text and name are placed inside HTML, with the line break putting the
        // recipient on its own line.
        dialog.withTitleRes(R.string.share)
                .withDividerColor("#11000000")
                .withTitleColor(R.color.color_ff333333)
                .withMessage(Html.fromHtml( msg + "<br />给 " + peer))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(true)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareMessageTo(user);
                    }
                })
                .show();
    }

    /**
     * Closes the confirm dialog, rechecks that there is content, then fetches both users' details;
     * the callback sends only if the fragment is still attached and the published detail belongs
     * to this contact.
     */
    private void shareMessageTo(final ContactEntity contact) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (transpondContent == null || transpondContent.isEmpty()) {
            getActivity().finish();
            return;
        }
        fetchUserDetail(contact, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
            @Override
            public void onProgress(int progress, Pair<UserDetail, UserDetail>... values) {
                if (null != values && values.length > 0 && values[0] instanceof Pair
                        && null != contact) {
                    // 校验是否加载出最新的数据
                    if (ClassPersonFragment.this.isAdded() && getActivity() != null &&
                            !getActivity().isFinishing() &&
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !ClassPersonFragment.this.getActivity().isDestroyed())) {

                        UserDetail myDetail = values[0].first;
                        UserDetail otherDetail = values[0].second;

                        // Progress for a different user is ignored by matching peer IDs, so a
                        // result from an earlier fetch cannot send to the wrong person.
                        if (contact.getPeerId() == otherDetail.userId) {
                            IMMessageManager.ChatPermission permission = IMProxy.getInstance().getFileService().checkChatPermission(myDetail, otherDetail);

                            // Any permission other than CAN_CHAT shows a prompt and sends nothing,
                            // leaving the screen open.
                            if (permission != IMMessageManager.ChatPermission.CAN_CHAT) {
                                showPromptDialog(getString(R.string.common_dialog_title_prompt), getString(R.string.chat_not_friend_tip));
                                return;
                            }

                            // Every held message is dispatched to the contact in list order before
                            // the screen closes with RESULT_OK.
                            for (int i = 0; i < transpondContent.size(); i++) {
                                IMMessageManager.getInstance().dispatchMessageWithGroup(transpondContent.get(i), contact);
                            }

                            ToastUtils.makeText(getActivity(), getString(R.string.shared), Toast.LENGTH_SHORT).show();

                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    // 展示发送弹框  type = 4 转发
    private void showTransportDialog(ContactEntity user) {

        // Unlike sharing, the preview uses getMessageDisplay and the chat_transport_message
        // format, filled with the message then the shortened name.
        String msg = this.transpondContent.get(0).getMessageDisplay();
        String peer = UserNameUtils.getShownName(user);
        if (peer.length() > 6) {
            peer = peer.substring(0, 6).concat("...");
        }
        dialog.withTitleRes(R.string.chat_info_transport)
                .withTitleColor(R.color.color_ff333333)
                .withMessage(String.format(getString(R.string.chat_transport_message), msg, peer))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(true)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        transportMessageTo(user);
                    }
                })
                .show();
    }

    /**
     * Same steps as shareMessageTo, differing only in the toast shown after sending.
     */
    private void transportMessageTo(final ContactEntity contact) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (transpondContent == null || transpondContent.isEmpty()) {
            getActivity().finish();
            return;
        }

        fetchUserDetail(contact, new ProgressCallback<Pair<UserDetail, UserDetail>>() {
            @Override
            public void onProgress(int progress, Pair<UserDetail, UserDetail>... values) {
                if (null != values && values.length > 0 && values[0] instanceof Pair
                        && null != contact) {
                    // 校验是否加载出最新的数据
                    if (ClassPersonFragment.this.isAdded() &&
                            null != getActivity() && !getActivity().isFinishing() &&
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !ClassPersonFragment.this.getActivity().isDestroyed())) {

                        UserDetail myDetail = values[0].first;
                        UserDetail otherDetail = values[0].second;

                        if (contact.getPeerId() == otherDetail.userId) {

                            IMMessageManager.ChatPermission permission = IMProxy.getInstance().getFileService().checkChatPermission(myDetail, otherDetail);

                            if (permission != IMMessageManager.ChatPermission.CAN_CHAT) {
                                showPromptDialog(getString(R.string.common_dialog_title_prompt), getString(R.string.chat_not_friend_tip));
                                return;
                            }

                            for (int i = 0; i < transpondContent.size(); i++) {
                                IMMessageManager.getInstance().dispatchMessageWithGroup(transpondContent.get(i), contact);
                            }

                            ToastUtils.makeText(getActivity(), getString(R.string.chat_have_send), Toast.LENGTH_SHORT).show();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Each fetch replaces the previous task; the work always returns null, so results reach the
     * callback only through publishProgress as a pair of own detail and contact detail.
     */
    private void fetchUserDetail(final ContactEntity contact, final ProgressCallback<Pair<UserDetail, UserDetail>> callback) {
        if (null != userDetailTask && userDetailTask.getStatus() == AsyncTask.Status.RUNNING)
            userDetailTask.cancel(true);

        // setProgressCallback and execute at the end start the task only after the work is
        // attached.
        userDetailTask = new ContextTask<>(getActivity());
        userDetailTask.setMode(1);
        userDetailTask.setWork(new AsyncWork<ContactEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>>() {
            @Override
            public Pair<UserDetail, UserDetail> call(TaskController<ContactEntity, Pair<UserDetail, UserDetail>, Pair<UserDetail, UserDetail>> taskController,
                                                     ContactEntity contactEntity) throws Exception {
                // A null contact or an already cancelled task ends the work without any progress.
                if (null == contactEntity || taskController.isCancelled())
                    return null;

                final IMLoginManager instance = IMProxy.getInstance().getLoginService();
                if (instance == null)
                    return null;

                // 获取自己的详情
                UserDetail myDetail = IMProxy.getInstance().getIMService().getDbSessionManager().getUserDetail(instance.getPeerId());

                // Without a stored own detail it only requests one and ends, so the callback is
                // not called and nothing is sent on this tap.
                if (myDetail == null) {
                    // 请求自己的详情
                    UserDetailManager.getInstance().requestUserDetail(IMLoginManager.getInstance().getPeerId());

                } else {
                    if (taskController.isCancelled()) {
                        return null;
                    }

                    // 读取缓存联系人信息
                    if (!TextUtils.isEmpty(contactEntity.getLocalPath())) {
                        File cacheFile = new File(contactEntity.getLocalPath());

                        // The contact's cached detail comes from the file named by its local path,
                        // which the online branch below writes after a successful fetch.
                        if (cacheFile.exists() && cacheFile.isFile()) {
                            BufferedSource source = Okio.buffer(Okio.source(cacheFile));
                            UserDetail userDetail;
                            try {
                                userDetail = JsonParser.fromJson(source.readUtf8(), UserDetail.class);
                            } finally {
                                source.close();
                            }

                            if (taskController.isCancelled()) {
                                return null;
                            }

                            // 无网络时使用缓存
                            if (myDetail != null && !NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                                taskController.publishProgress(new Pair(myDetail, userDetail));
                                return null;
                            }
                        }
                    }

                    // 有网络时从网上拉取用户信息
                    if (!NetworkUtils.isNetworkAvailable(LeTalkApplication.getInstance())) {
                        return null;
                    }

                    // Only a positive peer ID is sent to the server; zero or negative is logged.
                    if (contactEntity.getPeerId() > 0) {
                        Map<String, Object> params = new HashMap<>();
                        // The login token, service and method names, client type and version go in
                        // the params map, while the user ID goes in the form body.
                        params.put("ticket", IMLoginManager.getInstance().getToken());
                        params.put("_s", "user");
                        params.put("_m", "get_userDetailInfo");
                        params.put("mType", "w");
                        params.put("device", "android");
                        params.put("vercode", IMLoginManager.getInstance().getVersion2());

                        HttpApi appApi = HttpManager2.getInstance().retrofit.create(HttpApi.class);

                        Map<String, Object> reqMap = new HashMap<>();
                        reqMap.put("userId", contactEntity.getPeerId());

                        FormBody.Builder builder = new FormBody.Builder();
                        // The form body carries a single field "data" holding JSON with the one
                        // key userId.
                        builder.add("data", JsonParser.toJson(reqMap));
                        FormBody body = builder.build();

                        int index = 0;

                        // Retries until cancelled with index counting attempts: a successful reply
                        // with success true publishes and returns, a failed or unsuccessful reply
                        // retries up to attempt 4 and returns null, and a parse or read error on
                        // attempt 3 is rethrown.
                        while (!taskController.isCancelled()) {
                            index++;

                            Call<ResponseBody> exeCall = appApi.postBody("https://api.example/api/w/invoke.htm", params, body);
                            try {
                                Response<ResponseBody> response = exeCall.execute();

                                if (response.isSuccessful()) {
                                    try {
                                        String resultJson = new String(response.body().bytes(), Charset.defaultCharset());
                                        UserDetailResponse result = JsonParser.parseResult(resultJson, UserDetailResponse.class);

                                        // A reply that parses but has success false falls through
                                        // to the attempt check and the loop tries again.
                                        if (result.success) {

                                            // A successful reply without a detail, or a cancel at
                                            // this point, ends the work without publishing.
                                            if (result.userDetail == null || taskController.isCancelled())
                                                return null;

                                            // 通知主线程更新UI
                                            taskController.publishProgress(new Pair(myDetail, result.userDetail));

                                            // Details are cached as JSON in a "user" folder under
                                            // the app cache, one file per peer, for example peer
                                            // 42 gives user_42.
                                            File cacheDir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");

                                            if (!cacheDir.exists()) {
                                                cacheDir.mkdir();
                                            }

                                            File cacheFile = new File(cacheDir,  "user_" + contactEntity.getPeerId());

                                            if (!cacheFile.exists()) {
                                                cacheFile.createNewFile();
                                            }

                                            BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));
                                            sink.writeUtf8(JsonParser.toJson(result.userDetail));
                                            sink.flush();
                                            sink.close();

                                            UserDetail userDetail = result.userDetail;

                                            if (null == contactEntity) {
                                                contactEntity = new ContactEntity();
                                            }
                                            contactEntity.setPeerId(result.userDetail.userId);

                                            // A user missing from the message service's user map
                                            // gets status -1 before the contact is saved.
                                            if (!IMProxy.getInstance().getMsgService().getUserMap().containsKey(userDetail.userId)) {
                                                contactEntity.setStatus(-1);
                                            }

                                            contactEntity.setAvatar(userDetail.photoUrl);
                                            contactEntity.setMainName(userDetail.nick);
                                            contactEntity.setRealName(userDetail.userName);
                                            contactEntity.setLeId(userDetail.loginName);
                                            contactEntity.setSex(userDetail.sex);
                                            // Storing the cache path on the contact is what lets
                                            // the offline branch above find this file next time.
                                            contactEntity.setLocalPath(cacheFile.getAbsolutePath());

                                            // The refreshed contact is handed to the message
                                            // service, and the work ends without further attempts.
                                            IMProxy.getInstance().getMsgService().updateFriend(contactEntity);
                                            return null;
                                        }

                                    } catch (com.google.gson.JsonParseException | IOException e) {
                                        Exception exception = e;

                                        // Errors on attempts 1 and 2 are swallowed and retried; on
                                        // the third the request URL and body are logged and the
                                        // error is rethrown.
                                        if (index == 3) {
                                            Request request = exeCall.request();
                                            boolean hasRequestBody = request.body() != null;

                                            if (hasRequestBody) {
                                                Buffer buffer = new Buffer();
                                                try {
                                                    request.body().writeTo(buffer);
                                                } catch (IOException ex) {
                                                    ex.printStackTrace();
                                                }
                                                // query(null) strips the query string, so the logged
                                                // URL carries no query parameters.
                                                BuglyLog.i(IMContactManager.class.getSimpleName(),
                                                        "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + buffer.readString(Charset.forName("UTF-8")));
                                            }

                                            throw exception;
                                        }
                                    }
                                }

                                if (index > 3) {
                                    return null;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                    } else {
                        // Only a non-positive peer ID reaches this branch, and it publishes
                        // nothing.
                        Debugger.e("ClassPersonFragment","getUserDetail userId is null");
                    }
                }
                return null;
            }
        });

        // The callback receives whatever publishProgress passed in the work above.
        userDetailTask.setProgressCallback(callback);
        userDetailTask.execute(contact);
    }

    /**
     * Reuses the shared builder with a single OK button that only dismisses; the share and forward
     * paths call it when the permission check fails.
     */
    private void showPromptDialog(String title, String msg) {
        dialog.withTitle(title)
                .withMessage(msg)
                .withTitleColor(R.color.color_ff333333)
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(true)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
