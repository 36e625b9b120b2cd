/*
 * Shows the members of the group held by the host GroupInfoAboutActivity, with search, a select
 * mode and a multi-select delete mode. onViewCreated only binds views. The real setup runs from
 * onCreateOptionsMenu, which builds the popup menu and then calls initContent to create the
 * adapter, work out edit rights and start fetchGroupMembers. That fetch runs on an RxJava io
 * thread. It asks the server for member profiles, falling back to a file cache, merges them into
 * the contact maps and database, and hands a creator-admins-others list to the adapter on the main
 * thread. EventBus group and friend events reload the list or close the screen.
 */
package com.fenvilin.letalk.ui.fragment.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.response.ItemListResponse;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.group.GroupInfoAboutActivity;
import com.fenvilin.letalk.ui.activity.org.OrgContactActivity;
import com.fenvilin.letalk.ui.adapter.GroupMemberAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import de.greenrobot.event.EventBus;

import okhttp3.ResponseBody;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the long-click listener itself so a group creator can remove one member by
 * long-pressing a row; ordinary taps go to the adapter, which initContent sets as the item click
 * listener.
 */
public class GroupMemberListFragment extends BaseFragment implements
        AdapterView.OnItemLongClickListener {

    private View rootView;
    private GroupInfoAboutActivity groupInfoActivity;
    private SwipeRefreshLoadLayout refreshLayout;
    private ListView listView;
    private GroupMemberAdapter memberAdapter;
    /**
     * Peer id of the logged-in user, read in initContent; used to find the user among the members
     * and to stop a long press from deleting the user.
     */
    private long currentUserId;
    private LeTalkEmptyView emptyView;
    private SearchEditText searchEdit;
    private TextView cancelSearchText;
    /**
     * Dropdown opened from the more item; built in initPopupMenu, and every dismissal path
     * restores the window alpha to 1.
     */
    private PopupWindow popupMenu;
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, which is why every use checks them
     * first.
     */
    private MenuItem cancelMenuItem;
    private MenuItem moreMenuItem;

    /**
     * Bottom bar holding the delete button; visible only while delete mode is on.
     */
    private LinearLayout deleteLayout;
    private TextView deleteText;
    /**
     * Kept in a field so the dialog's own cancel and confirm listeners can dismiss it.
     */
    private DialogBuilder confirmDialog;
    /**
     * Overlay shown while the search field has focus and no matching text; tapping it ends the
     * search.
     */
    private FrameLayout shadowLayout;

    /**
     * Note that updateActionButtons shows only for org-wide and department groups.
     */
    private TextView deleteMemberPointText;
    private TextView popupDeleteText; //更多菜单里面的 删除按钮
    private TextView popupAddText;// 更多菜单里面的 添加按钮
    private View shadowBottomView;

    /**
     * Multi-select deletion state. It can start true from a launch type of 6 or from saved state,
     * and onSaveInstanceState stores it under DATA.
     */
    private boolean isDeleteMode = false;
    /**
     * Read from the intent and saved state; when true it blocks editing, the more item and
     * long-press deletion.
     */
    private boolean isSelectMode = false;//是否选人
    /**
     * Recomputed by updateActionButtons: true when an org group has at least one member whose
     * department differs from the group's own department.
     */
    private boolean hasOtherContain = false;//是否包含其它部门
    /**
     * Set in initContent; when false, updateActionButtons hides the more item whatever its
     * branches decided.
     */
    private boolean canEditMember = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null when the host is any other activity, and initContent then finishes the
        // activity.
        if (context instanceof GroupInfoAboutActivity)
            groupInfoActivity = (GroupInfoAboutActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras give the starting modes, and a saved state read afterwards overrides them,
        // so a recreated fragment keeps the modes it had rather than the launch values.
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("select_group_member_key")) {
            isSelectMode = intent.getBooleanExtra("select_group_member_key", false);
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("select_group_member_key")) {
                isSelectMode = savedInstanceState.getBoolean("select_group_member_key", false);
            }
        }
        if (intent != null && intent.hasExtra("GROUP_INFO_TYPE"))
            isDeleteMode = intent.getIntExtra("GROUP_INFO_TYPE", -1) == 6;

        if (savedInstanceState != null) {
            // Written under this key by onSaveInstanceState.
            if (savedInstanceState.containsKey("DATA"))
                isDeleteMode = savedInstanceState.getBoolean("DATA", false);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_group_member_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only binds views here; everything that needs the group or the IM service is set up in
        // initContent, which onCreateOptionsMenu triggers.
        initViews();
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.srl_view);
        listView = rootView.findViewById(android.R.id.list);
        emptyView = rootView.findViewById(R.id.empty_view);

        rootView.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        shadowLayout = rootView.findViewById(R.id.shadowLayout);
        shadowLayout.setVisibility(View.GONE);
        searchEdit = rootView.findViewById(R.id.filter_edit);
        cancelSearchText = rootView.findViewById(R.id.tv_cancel);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.clearFocus();
        // Search stays disabled until handleMembers has put member data into the adapter.
        searchEdit.setEnabled(false);

        deleteMemberPointText = rootView.findViewById(R.id.delete_member_point_text);
        // Hidden by default; updateActionButtons shows it again only for org and department
        // groups.
        deleteMemberPointText.setVisibility(View.GONE);
        shadowBottomView = rootView.findViewById(R.id.view_shad_bottom);
        deleteLayout = rootView.findViewById(R.id.ll_delete);
        deleteText = rootView.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        // Long presses come to onItemLongClick on this fragment.
        listView.setOnItemLongClickListener(this);

    }

    /**
     * Builds the more-menu popup with its add and delete entries. It must run before initContent,
     * because updateActionButtons sets the visibility of popupAddText and popupDeleteText without
     * null checks.
     */
    private void initPopupMenu() {
        View contentView = View.inflate(getActivity(), R.layout.group_member_menu_dialog, null);

        ImageView imageView = contentView.findViewById(R.id.arrow_up);
        imageView.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), android.R.color.white), PorterDuff.Mode.MULTIPLY));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // The 8dp right margin is converted to pixels for the current screen density before being
        // set on the arrow.
        layoutParams.setMargins(0, 0, DensityUtils.dip2px(getActivity(), 8.0F), 0);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // isDestroyed only exists from API 17 (JELLY_BEAN_MR1), so older devices rely on
                // isAdded and isFinishing alone before touching the window.
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    if (popupMenu != null && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().setAttributes(lp);
                    }
                }
                // Returning false lets the add and delete entries still receive their own clicks
                // after the popup closes.
                return false;
            }
        });
        popupAddText = contentView.findViewById(R.id.tv_add);
        popupAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry dismisses the popup first and restores the window alpha that
                // onOptionsItemSelected lowered to 0.7.
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow()
                            .getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }

                GroupEntity group = groupInfoActivity.getGroup();
                // A non-zero department id opens the organization contact picker with pageType 0,
                // the group's session key and the isOrg flag; every other group uses the generic
                // member selector.
                if (group.getGroupDptId() != 0) {//是公司部门群
                    Intent intent = new Intent(getActivity(), OrgContactActivity.class);
                    intent.putExtra("pageType", 0);
                    intent.putExtra("chat_session_key", group.getSessionKey());//传入组session
                    intent.putExtra("isOrg", true);
                    startActivity(intent);
                } else {
                    ChatUiHelper.goToGroupMemberSelect(getActivity(), groupInfoActivity.getGroup().getSessionKey());
                }
            }
        });
        popupDeleteText = contentView.findViewById(R.id.tv_delete);
        // Hidden until updateActionButtons decides whether deletion is offered.
        popupDeleteText.setVisibility(View.GONE);
        popupDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow()
                            .getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
                // Switches the list into multi-select deletion; enterDeleteMode refuses when there
                // are no rows.
                enterDeleteMode();
            }
        });

        // Focusable with outside touches enabled, so the back key and taps elsewhere reach the
        // popup and can close it.
        popupMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupMenu.setFocusable(true);
        popupMenu.setOutsideTouchable(true);
        popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (isActivityAlive()) {
                    // Touches outside the popup arrive as ACTION_OUTSIDE because it is
                    // outside-touchable; they restore full alpha, dismiss it and consume the
                    // event.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        WindowManager.LayoutParams lp = getActivity().getWindow()
                                .getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().setAttributes(lp);
                        popupMenu.dismiss();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // Runs on every dismissal, including the back key, so the window alpha returns to 1 even
        // on paths that did not reset it themselves.
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        popupMenu.setAnimationStyle(R.style.LeTalk_PopupWindow_Top);
    }

    /**
     * Turns the adapter's current selection into a contact set and a confirmation text, then opens
     * the untitled confirm dialog; with nothing selected it only shows a toast.
     */
    private void onDeleteClick() {
        Set<Pair<GroupMemberEntity, ContactEntity>> chooseMembers = memberAdapter.getSelectedItems();
        if (chooseMembers != null && !chooseMembers.isEmpty()) {
            GroupEntity group = groupInfoActivity.getGroup();
            Set<ContactEntity> contactsToDelete = new HashSet<>();
            StringBuilder namesBuilder = new StringBuilder("");
            for (Pair<GroupMemberEntity, ContactEntity> pair : chooseMembers) {
                if (pair != null) {
                    ContactEntity deleteFriend = pair.second;
                    GroupMemberEntity memberEntity = pair.first;
                    if (deleteFriend == null || memberEntity == null)
                        continue;
                    // In org groups each contact gets the group's org id and that member's
                    // department id, so the contacts passed to removeGroupMembers carry both.
                    if (group.getGroupOrgId() != 0) {
                        deleteFriend.setOrgId(group.getGroupOrgId());
                        deleteFriend.setDptId(memberEntity.getDptId());
                    }
                    contactsToDelete.add(deleteFriend);
                    // Every name is followed by the 、 separator, so the builder always ends with
                    // one trailing separator that the branches below cut or truncate away.
                    namesBuilder.append(UserNameUtils.getGroupDisplayName(memberEntity, deleteFriend) + "、");
                }
            }

            StringBuilder messageBuilder = new StringBuilder(getString(R.string.common_you_make_sure_take));
            // A single contact: the trailing separator is cut, so 'Ann、' becomes 'Ann', followed
            // by the single-member removal text.
            if (contactsToDelete.size() == 1) {
                messageBuilder.append(namesBuilder.substring(0, namesBuilder.length() - 1));
                messageBuilder.append(getString(R.string.group_of_remove_member));
            } else {
                // Several contacts: a name list longer than 26 characters is cut to its first 26
                // plus '...'; otherwise only the trailing separator goes, so 'Ann、Bob、' (8
                // characters) becomes 'Ann、Bob'. The number formatted into the closing text is the
                // size of the contact set.
                if (namesBuilder.length() > 26) {
                    messageBuilder.append(namesBuilder.substring(0, 26)).append("...");
                } else {
                    messageBuilder.append(namesBuilder.substring(0, namesBuilder.length() - 1));
                }
                messageBuilder.append(String.format(getString(R.string.group_of_remove_member_number), contactsToDelete.size()));
            }
            String msg = messageBuilder.toString();
            showConfirmDialog(false, msg, contactsToDelete);
        } else {
            ToastUtils.makeText(getActivity(), getString(R.string.group_member_will_delete_to_select), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Refuses with a toast when the adapter is empty. The flag is set before updateMenuItems
     * because that method reads it to show cancel and hide more.
     */
    private void enterDeleteMode() {
        if (memberAdapter.getCount() <= 0) {
            ToastUtils.makeText(getActivity(), getString(R.string.empty_no_group_members), Toast.LENGTH_SHORT).show();
            return;
        }
        isDeleteMode = true;
        memberAdapter.setMultiSelect(true);
        updateMenuItems();
        deleteLayout.setVisibility(View.VISIBLE);
        shadowBottomView.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is cleared before updateMenuItems so it takes the normal branch and rebuilds the
     * more item through updateActionButtons.
     */
    private void exitDeleteMode() {
        isDeleteMode = false;
        updateMenuItems();
        memberAdapter.setMultiSelect(false);
        deleteLayout.setVisibility(View.GONE);
        shadowBottomView.setVisibility(View.GONE);
    }

    /**
     * A missing host activity, IM service or login service finishes the activity instead of
     * showing a half-built list.
     */
    private void initContent() {
        if (groupInfoActivity == null) {
            getActivity().finish();
            return;
        }
        if (IMProxy.getInstance().getIMService() == null) {
            getActivity().finish();
            return;
        }
        if (IMProxy.getInstance().getLoginService() == null) {
            getActivity().finish();
            return;
        }
        currentUserId = groupInfoActivity.getImService().getUserInfoManager().getPeerId();
        memberAdapter = new GroupMemberAdapter(getActivity(), groupInfoActivity.getGroup());
        memberAdapter.setSelectMode(isSelectMode);
        listView.setAdapter(memberAdapter);
        // The adapter handles item taps itself, so the select mode set on it decides what a tap
        // does.
        listView.setOnItemClickListener(memberAdapter);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Any drag on the list hides the soft keyboard; returning false keeps
                        // normal scrolling.
                        hideKeyboard(deleteText);
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        setTitle(getResources().getString(R.string.group_member_list));
        refreshLayout.setVisibility(View.VISIBLE);
        // Load-more is turned off because the whole member list comes in one fetch.
        refreshLayout.setLoadMore(false);

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused search field hides the toolbar and shows the overlay and the cancel
                // text; losing focus reverses this. Nothing changes while the toolbar is null.
                if (hasFocus) {
                    if (toolbar != null) {
                        toolbar.setVisibility(View.GONE);
                        shadowLayout.setVisibility(View.VISIBLE);
                        cancelSearchText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (toolbar != null) {
                        toolbar.setVisibility(View.VISIBLE);
                        shadowLayout.setVisibility(View.GONE);
                        cancelSearchText.setVisibility(View.GONE);
                    }
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isActivityAlive()) {
                    String key = s.toString().trim();
                    Debugger.d("GroupMemberListFragment", "onSearch key:" + key);
                    // Empty or whitespace-only text restores the full list and keeps the overlay
                    // up. Text with matches hides the overlay so results can be tapped, and a
                    // search with no match leaves it as it was.
                    if (TextUtils.isEmpty(key)) {
                        memberAdapter.resetFilter();
                        shadowLayout.setVisibility(View.VISIBLE);
                        cancelSearchText.setVisibility(View.VISIBLE);
                    } else {
                        memberAdapter.filter(key);
                        if (memberAdapter != null && memberAdapter.getCount() > 0) {
                            shadowLayout.setVisibility(View.GONE);
                            cancelSearchText.setVisibility(View.GONE);
                        }
                    }
                    // Passes isFirstResume false, so an empty filter result shows the no-data
                    // message rather than a network message.
                    updateEmptyState(false, false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both the overlay and the cancel text end the search. Clearing the text fires
        // onTextChanged with an empty key, which resets the filter, and clearing focus brings the
        // toolbar back.
        shadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(searchEdit);
                searchEdit.setText("");
                searchEdit.clearFocus();
            }
        });
        cancelSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(searchEdit);
                searchEdit.setText("");
                searchEdit.clearFocus();
            }
        });

        // initContent runs each time onCreateOptionsMenu does, so registration is checked first.
        // registerSticky also delivers the latest sticky event of each subscribed type right away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        // Copies the group's member list, or starts with an empty list when there is none, so the
        // steps below leave the group's own list alone.
        List<GroupMemberEntity> tempList = groupInfoActivity.getGroup().getMemberList() == null
                ? new ArrayList<GroupMemberEntity>() : new ArrayList<>(groupInfoActivity.getGroup().getMemberList());
        GroupMemberEntity currentUserEntity = null;
        boolean isInGroup = false;
        // Finds the current user among the members; being a member is required to edit.
        for (GroupMemberEntity entity : tempList) {
            if (currentUserId == entity.getPeerId()) {
                isInGroup = true;
                currentUserEntity = entity;
                break;
            }
        }
        // For group type 1 only the creator may add or remove members; other types set no such
        // limit here. For example, type 1 with creator 5 and current user 7 gives false.
        boolean isOnlyGroupCreatorCanEditMember = true;
        if (groupInfoActivity.getGroup() != null && groupInfoActivity.getGroup().getGroupType() == 1) {
            if (groupInfoActivity.getGroup().getCreatorId() != currentUserId)
                isOnlyGroupCreatorCanEditMember = false;
        }
        // Editing also needs membership and must not be in select mode. When editing is off both
        // menu items are hidden; when it is on, updateMenuItems chooses them according to delete
        // mode.
        canEditMember = isInGroup && !isSelectMode && isOnlyGroupCreatorCanEditMember;
        if (!canEditMember) {
            if (moreMenuItem != null)
                moreMenuItem.setVisible(false);
            if (cancelMenuItem != null)
                cancelMenuItem.setVisible(false);
        } else {
            updateMenuItems();
        }
        if (isInGroup && isSelectMode)
            tempList.remove(currentUserEntity);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner and does not reload anything.
                refreshLayout.setRefreshing(false);
            }
        });

        // Starts the asynchronous load; the menu state is computed right after from the group's
        // current member list, without waiting for the fetch.
        fetchGroupMembers();

        updateActionButtons();

    }

    /**
     * Decides whether the more item shows and which popup entries it offers, from the group kind,
     * creator status, member count and department mix. Needs groupInfoActivity, the group and the
     * popup views.
     */
    private void updateActionButtons() {
        if (groupInfoActivity == null) {
            if (moreMenuItem != null)
                moreMenuItem.setVisible(false);
            return;
        }
        GroupEntity groupEntity = groupInfoActivity.getGroup();
        if (groupEntity == null) {
            if (moreMenuItem != null)
                moreMenuItem.setVisible(false);
            return;
        }
        hasOtherContain = false;
        IMLoginManager imLoginManager = IMProxy.getInstance().getLoginService();
        // Without a login service the peer id is 0, so the user counts as creator only if the
        // creator id is also 0.
        long peerId = imLoginManager == null ? 0 : imLoginManager.getPeerId();
        boolean isGroupCreator = groupEntity.getCreatorId() == peerId;
        List<GroupMemberEntity> memberList = groupEntity.getMemberList();

        // Only org groups are scanned. For example, a group with department 3 and one member in
        // department 4 sets hasOtherContain to true.
        if (groupEntity.getGroupOrgId() != 0 && memberList != null && memberList.size() > 0) {
            for (GroupMemberEntity groupMemberEntity : memberList) {
                if (groupMemberEntity.getDptId() != groupEntity.getGroupDptId()) {
                    hasOtherContain = true;
                    break;
                }
            }
        }
        // True at 1000 members or more, and a null list counts as under the limit. At that size
        // the add entry is never offered.
        boolean thanMaxMemberNumber = !(memberList == null || memberList.size() < 1000);

        deleteMemberPointText.setVisibility(View.GONE);

        // An org-wide group (org id set, department id 0) gets no add or delete entries, only the
        // note.
        if (groupEntity.getGroupOrgId() != 0 && groupEntity.getGroupDptId() == 0) {
            //是公司群组，没有添加按钮和删除按钮
            Debugger.d("GroupMemberListFragment", "showDeleteBtnAndAddBtn this is Org Group");
            if (moreMenuItem != null)
                moreMenuItem.setVisible(false);
            deleteMemberPointText.setVisibility(View.VISIBLE);
        } else if (groupEntity.getGroupOrgId() != 0 && groupEntity.getGroupDptId() != 0) {
            // Department group: the note shows. At the member limit only a creator whose group has
            // members from other departments gets the more item, with delete alone. Below the
            // limit add is always offered, and delete also needs creator status plus members from
            // other departments.
            Debugger.d("GroupMemberListFragment", "showDeleteBtnAndAddBtn this is Dpt Group");
            deleteMemberPointText.setVisibility(View.VISIBLE);
            if (thanMaxMemberNumber) {
                if (isGroupCreator) {
                    if (hasOtherContain) {
                        if (moreMenuItem != null)
                            moreMenuItem.setVisible(true);
                        popupAddText.setVisibility(View.GONE);
                        popupDeleteText.setVisibility(View.VISIBLE);//大于1000人，只显示删除按钮
                    } else {
                        if (moreMenuItem != null)
                            moreMenuItem.setVisible(false);
                    }
                } else {
                    if (moreMenuItem != null)
                        moreMenuItem.setVisible(false);
                }
            } else {
                if (moreMenuItem != null)
                    moreMenuItem.setVisible(true);
                popupAddText.setVisibility(View.VISIBLE);
                if (isGroupCreator && hasOtherContain) {
                    popupDeleteText.setVisibility(View.VISIBLE);
                } else {
                    popupDeleteText.setVisibility(View.GONE);
                }
            }
        } else {
            // Any other group: at the limit only the creator sees the more item, with delete
            // alone. Below it every user sees add, and only the creator also sees delete.
            Debugger.d("GroupMemberListFragment", "showDeleteBtnAndAddBtn this is normal Group");
            if (thanMaxMemberNumber) {
                if (isGroupCreator) {
                    if (moreMenuItem != null)
                        moreMenuItem.setVisible(true);
                    popupAddText.setVisibility(View.GONE);
                    popupDeleteText.setVisibility(View.VISIBLE);//大于1000人，只显示删除按钮
                } else {
                    if (moreMenuItem != null)
                        moreMenuItem.setVisible(false);
                }
            } else {
                if (moreMenuItem != null)
                    moreMenuItem.setVisible(true);
                popupAddText.setVisibility(View.VISIBLE);

                if (isGroupCreator) {
                    popupDeleteText.setVisibility(View.VISIBLE);
                } else {
                    popupDeleteText.setVisibility(View.GONE);
                }
            }
        }

        // canEditMember overrides every branch above, hiding more for non-members, for select mode
        // and for non-creators of type 1 groups.
        if (!canEditMember && moreMenuItem != null)
            moreMenuItem.setVisible(false);
        Debugger.d("GroupMemberListFragment", "showDeleteBtnAndAddBtn mIsHaveOtherContain:" + hasOtherContain + ";isGroupCreator:" +
                isGroupCreator + ";thanMaxMemberNumber:" + thanMaxMemberNumber);
    }

    /**
     * Loads member profiles in the background and sends the sorted pairs to the adapter on the
     * main thread.
     */
    private void fetchGroupMembers() {
        if (memberAdapter == null || memberAdapter.getCount() == 0) {
            // The loading view shows only when nothing is on screen yet, so a reload keeps the old
            // rows visible.
            emptyView.showLoading();
        }
        Debugger.d("GroupMemberListFragment", "getGroupMemberList start mAdapter:" + memberAdapter.getCount());
        Observer<List<Pair<GroupMemberEntity, ContactEntity>>> observer = new Observer<List<Pair<GroupMemberEntity, ContactEntity>>>() {

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(List<Pair<GroupMemberEntity, ContactEntity>> value) {
                handleMembers(value);
            }

            public void handleMembers(List<Pair<GroupMemberEntity, ContactEntity>> friendInfoList) {
                Debugger.d("GroupMemberListFragment", "getGroupMemberList friendInfos size:" + (friendInfoList == null ? "-1" : friendInfoList.size()));
                if (friendInfoList != null) {
                    // After the rows are set, a delete mode asked for at launch or saved earlier
                    // is applied now, because enterDeleteMode refuses on an empty adapter.
                    memberAdapter.setData(friendInfoList, true);
                    searchEdit.setEnabled(true);
                    if (isDeleteMode) {
                        enterDeleteMode();
                    }
                }
                // isFirstResume is false here, so the isLose value has no effect and an empty
                // result shows the no-data message.
                updateEmptyState(false, !NetworkUtils.isNetworkAvailable(groupInfoActivity));
            }

            @Override
            public void onError(Throwable e) {
                // Errors show the network message with isLose true.
                updateEmptyState(true, true);
            }

            @Override
            public void onComplete() {
                // onComplete only comes from the early exits for a missing group or an empty
                // member list, because the populated path emits onNext without completing.
                updateEmptyState(true, !NetworkUtils.isNetworkAvailable(groupInfoActivity));
            }
        };
        io.reactivex.Observable.create(new ObservableOnSubscribe<List<Pair<GroupMemberEntity, ContactEntity>>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Pair<GroupMemberEntity, ContactEntity>>> emitter) throws Exception {
                // Runs on the io scheduler, so the blocking HTTP call and the file and database
                // work stay off the main thread.
                GroupEntity groupEntity = groupInfoActivity.getGroup();
                if (groupEntity == null) {
                    emitter.onComplete();
                } else {
                    List<GroupMemberEntity> groupMemberList = groupEntity.getMemberList();
                    if (groupMemberList == null || groupMemberList.size() == 0) {
                        emitter.onComplete();
                    } else {
                        List<Pair<GroupMemberEntity, ContactEntity>> friendInfoList = new ArrayList<>();
                        List<Pair<GroupMemberEntity, ContactEntity>> creatorList = new ArrayList<>();
                        List<Pair<GroupMemberEntity, ContactEntity>> adminList = new ArrayList<>();
                        List<Long> userIds = new ArrayList<>();
                        // Maps each peer id to its member entry. If a peer id repeats, the later
                        // entry wins, while userIds keeps every occurrence.
                        Map<Long, GroupMemberEntity> membersByUserId = new HashMap<>();
                        for (GroupMemberEntity groupMemberEntity : groupMemberList) {
                            userIds.add(groupMemberEntity.getPeerId());
                            membersByUserId.put(groupMemberEntity.getPeerId(), groupMemberEntity);
                        }
                        Debugger.d("GroupMemberListFragment", "getGroupMemberList userIds size:" + userIds.size());
                        //优先从网络获取数据
                        boolean isSuccess = true;
                        if (userIds.size() > 0) {
                            // Network first: a null or unsuccessful response counts as failure and
                            // switches to the file cache.
                            ItemListResponse itemListResponse = requestUserBaseInfo(userIds);
                            if (itemListResponse != null && itemListResponse.isSuccess) {
                                Debugger.d("GroupMemberListFragment", "getGroupMemberList success");
                                // A successful response with no items leaves all three lists
                                // empty, so nothing is saved and an empty list is emitted.
                                if (itemListResponse.items != null && !itemListResponse.items.isEmpty()) {
                                    List<ContactEntity> entityList = new ArrayList<>();
                                    for (ContactEntity entity : itemListResponse.items) {
                                        if (entity != null) {
                                            addOrUpdateFriendInfo(entity, membersByUserId, entityList, friendInfoList, creatorList, adminList);
                                        }
                                    }
                                    Debugger.d("GroupMemberListFragment", "getGroupMemberList needAddOrUpdate size:" + entityList.size());
                                    if (!entityList.isEmpty()) {
                                        // Every contact handled by addOrUpdateFriendInfo is
                                        // written to the database in one batch.
                                        IMProxy.getInstance().getIMService().getDbManager().saveFriends(entityList);
                                    }
                                }
                                Debugger.d("GroupMemberListFragment", "getGroupMemberList success，update DB end");
                            } else {
                                isSuccess = false;
                            }
                        }
                        Debugger.d("GroupMemberListFragment", "getGroupMemberList result：" + isSuccess);
                        if (isSuccess) {
                            // Only a successful fetch rewrites the file cache.
                            saveMemberCache(friendInfoList, creatorList, adminList);
                        } else {
                            //网络获取失败，读取本地缓存数据
                            friendInfoList.clear();
                            List<ContactEntity> tempDbList = new ArrayList<>();
                            // Reads the contacts that saveMemberCache last wrote for this group
                            // id. They pass through addOrUpdateFriendInfo to be paired with
                            // members and sorted into the lists, and the collected tempDbList is
                            // not saved to the database.
                            List<ContactEntity> contactEntityList = FileUtils2.readFileCacheToList("group_m_" + groupInfoActivity.getGroup().getPeerId(), groupInfoActivity.getCacheDir(), ContactEntity.class);
                            for (ContactEntity entity : contactEntityList) {
                                addOrUpdateFriendInfo(entity, membersByUserId, tempDbList, friendInfoList, creatorList, adminList);
                            }
                            Debugger.d("GroupMemberListFragment", "getGroupMemberList local friendInfo List size：" + contactEntityList.size());
                            // The id map is no longer needed once the cached contacts have been
                            // paired.
                            membersByUserId.clear();
                        }
                        // addOrUpdateFriendInfo puts ordinary members in friendInfoList, creators in
                        // creatorList and admins in adminList. Inserting at 0 and then after the
                        // creators gives creator, admins, ordinary members.
                        if (creatorList.size() > 0)
                            friendInfoList.addAll(0, creatorList);
                        // The admins go right after the creator entries, or first when there are none.
                        if (adminList.size() > 0)
                            friendInfoList.addAll(creatorList.size(), adminList);
                        // Emits creator, admins, then ordinary members; observeOn delivers the
                        // list to onNext on the main thread.
                        emitter.onNext(friendInfoList);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 保存群成员缓存到本地
     *
     * @param userList      普通成员集合
     * @param creatorList   创建者集合
     * @param adminUserList 管理员成员集合
     */
    private void saveMemberCache(List<Pair<GroupMemberEntity, ContactEntity>> userList, List<Pair<GroupMemberEntity, ContactEntity>> creatorList, List<Pair<GroupMemberEntity, ContactEntity>> adminUserList) {
        Debugger.d("GroupMemberListFragment", "writeFriendInfoList start");
        if (groupInfoActivity != null) {
            // Flattens the lists in display order (creator, admins, others) and keeps only the
            // contacts, so the cache file holds them in that order.
            List<Pair<GroupMemberEntity, ContactEntity>> friendInfoList = new ArrayList<>();
            if (creatorList != null && creatorList.size() > 0)
                friendInfoList.addAll(creatorList);
            if (adminUserList != null && adminUserList.size() > 0) {
                friendInfoList.addAll(adminUserList);
            }
            if (userList != null && userList.size() > 0)
                friendInfoList.addAll(userList);

            // The key 'group_m_' plus the group id is the same one fetchGroupMembers reads when
            // the network fetch fails.
            long groupId = groupInfoActivity.getGroup().getPeerId();
            List<ContactEntity> friendInfos = new ArrayList<>();
            for (Pair<GroupMemberEntity, ContactEntity> pair : friendInfoList) {
                if (pair.second != null)
                    friendInfos.add(pair.second);
            }
            Debugger.d("GroupMemberListFragment", "writeFriendInfoList list：" + friendInfos.size());
            // An empty list writes nothing, so any older cache file for the group stays in place.
            if (friendInfos.size() > 0)
                FileUtils2.writeFileCache(friendInfos, groupInfoActivity.getCacheDir(), "group_m_" + groupId, true);
        }
    }

    /**
     * Blocking call, made only from the io thread in fetchGroupMembers. Returns null when the
     * device is offline or when no attempt gets an HTTP-successful response.
     */
    private ItemListResponse requestUserBaseInfo(List<Long> userIds) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            return null;
        }
        HttpApi api = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
        // The query parameters carry the service name, method name, login token, device and
        // version; the user ids go in the form body.
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("_s", "user");
        params.put("_m", "find_userBaseInfoList");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", IMLoginManager.getInstance().getVersion2());

        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("userIds", userIds);
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
        // The body has a single field, data, holding JSON of the form {"userIds":[...]}.
        builder.add("data", JsonParser.toJson(dataParams));
        okhttp3.FormBody formBody = builder.build();

        // tryCount is raised before each call and the loop goes on while it is at most 3, so there
        // are at most four attempts, numbered 1 to 4.
        int tryCount = 0;
        retrofit2.Call<ResponseBody> call;
        do {
            tryCount++;
            // A new Call is made for each attempt because a Retrofit Call can be executed only
            // once.
            call = api.postBody("https://api.example/api/w/invoke.htm", params, formBody);

            try {
                Response<ResponseBody> response = call.execute();
                // The first HTTP-successful response ends the loop with whatever parseResult
                // returns. A non-2xx response or any exception, including one thrown while
                // parsing, moves on to the next attempt.
                if (response.isSuccessful()) {
                    String json = new String(response.body().bytes(), Charset.defaultCharset());
                    return JsonParser.parseResult(json, ItemListResponse.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (tryCount <= 3);
        return null;
    }

    /**
     * 更新内存中用户和获取到的用户信息
     *
     * @param entity              获取到的用户信息
     * @param membersByUserId     userId 到群成员的映射
     * @param needAddOrUpdate     需要更新到SqlLite中的好友信息
     * @param normalList          普通成员list
     * @param creatorList         群主list
     * @param adminList           管理员list
     */
    private void addOrUpdateFriendInfo(ContactEntity entity, Map<Long, GroupMemberEntity> membersByUserId, List<ContactEntity> needAddOrUpdate,
                                       List<Pair<GroupMemberEntity, ContactEntity>> normalList, List<Pair<GroupMemberEntity, ContactEntity>> creatorList,
                                       List<Pair<GroupMemberEntity, ContactEntity>> adminList) {
        Debugger.d("GroupMemberListFragment", "addOrUpdateFriendInfo start");
        if (entity != null) {
            // Returns without adding anything when the peer id has no member entry in this group.
            GroupMemberEntity groupMemberEntity = membersByUserId.get(entity.getPeerId());
            if (groupMemberEntity == null)
                return;
            // A null list is replaced by a local one, so the contact is still processed but the
            // caller does not receive it.
            if (needAddOrUpdate == null) {
                needAddOrUpdate = new ArrayList<>();
            }
            Map<Long, ContactEntity> contactEntityMap = IMProxy.getInstance().getMsgService().getUserMap();
            ContactEntity friendInfo;
            // Known user, present in the message service's user map: the cached object is updated
            // in place with the fetched avatar, id and names, or the fetched entity is used if the
            // map holds null. It is marked synced with friend type 0 and status 0, gets new pinyin
            // from its remark and real name, and is stored in both user maps.
            if (contactEntityMap.containsKey(entity.getPeerId())) {
                friendInfo = contactEntityMap.get(entity.getPeerId());
                if (friendInfo == null) {
                    friendInfo = entity;
                } else {
                    friendInfo.setAvatar(entity.getAvatar());
                    friendInfo.setLeId(entity.getLeId());
                    friendInfo.setMainName(entity.getMainName());
                    friendInfo.setRealName(entity.getRealName());
                }
                friendInfo.setSex(entity.getSex());
                friendInfo.setIsSync(1);
                friendInfo.setFriendType(0);
                friendInfo.setStatus(0);
                needAddOrUpdate.add(friendInfo);
                contactEntityMap.put(friendInfo.getPeerId(), friendInfo);
                String names = UserNameUtils.getRemarkAndRealName(friendInfo);
                PinyinHelper.setPinyin(names, friendInfo.getPinyinElement());
                IMContactManager.getInstance().getUserMap().put(friendInfo.getPeerId(), friendInfo);
            } else {
                // Unknown user: the database copy, or the fetched entity itself, takes the fetched
                // fields and is marked friend type 1, status 1 and synced. Pinyin is computed only
                // when missing, and the contact goes into the contact manager's LRU cache instead
                // of the user maps.
                friendInfo = IMProxy.getInstance().getIMService().getDbManager().getFriendByPeerId(entity.getPeerId());
                if (friendInfo != null) {
                    friendInfo.setIsSync(1);
                    friendInfo.setAvatar(entity.getAvatar());
                    friendInfo.setLeId(entity.getLeId());
                    friendInfo.setMainName(entity.getMainName());
                    friendInfo.setSex(entity.getSex());
                    friendInfo.setRealName(entity.getRealName());
                    friendInfo.setFriendType(1);
                    friendInfo.setStatus(1);
                    friendInfo.setIsSync(1);
                    needAddOrUpdate.add(friendInfo);
                } else {
                    friendInfo = entity;
                    friendInfo.setFriendType(1);
                    friendInfo.setStatus(1);
                    friendInfo.setIsSync(1);
                    needAddOrUpdate.add(friendInfo);
                }
                if (TextUtils.isEmpty(friendInfo.getPinyinElement().pinyin)) {
                    String names = UserNameUtils.getRemarkAndRealName(friendInfo);
                    PinyinHelper.setPinyin(names, friendInfo.getPinyinElement());
                }
                IMContactManager.getInstance().putLruUser(friendInfo.getPeerId(), friendInfo);
            }
            //公司群组的人员补充部门和组织信息
            GroupEntity groupEntity = groupInfoActivity.getGroup();
            // The org id comes from the group and the department from this member's own group
            // entry.
            if (groupEntity.getGroupOrgId() != 0) {
                friendInfo.setOrgId(groupEntity.getGroupOrgId());
                friendInfo.setDptId(groupMemberEntity.getDptId());
            }
            // The creator check comes first, so a creator whose role is 2 is still listed as
            // creator; only role 2 counts as admin.
            if (entity.getPeerId() == groupEntity.getCreatorId()) {//群主
                creatorList.add(new Pair<>(groupMemberEntity, friendInfo));
            } else if (groupMemberEntity.getGroupRole() == 2) {//管理员
                adminList.add(new Pair<>(groupMemberEntity, friendInfo));
            } else {//普通成员
                normalList.add(new Pair<>(groupMemberEntity, friendInfo));
            }
            Debugger.d("GroupMemberListFragment", "addOrUpdateFriendInfo end");
        }
    }

    /**
     * Delete mode shows cancel, hides more and closes any open popup. Otherwise cancel is hidden
     * and updateActionButtons works out the more item again.
     */
    private void updateMenuItems() {
        if (isDeleteMode) {
            if (cancelMenuItem != null)
                cancelMenuItem.setVisible(true);
            if (moreMenuItem != null)
                moreMenuItem.setVisible(false);
            if (popupMenu != null) {
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
            }
        } else {
            if (cancelMenuItem != null)
                cancelMenuItem.setVisible(false);
            updateActionButtons();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the menu already holds before inflating this fragment's items.
        menu.clear();
        inflater.inflate(R.menu.menu_group_member, menu);
        moreMenuItem = menu.findItem(R.id.menu_menu);
        cancelMenuItem = menu.findItem(R.id.menu_cancel);
        // The more item shows only its icon, with a separate drawable for the pressed state.
        moreMenuItem.setTitle("");
        moreMenuItem.setIcon(StringUtils.createStateDrawable(ContextCompat.getDrawable(getActivity(),
                R.drawable.sys_mes_menu), ContextCompat.getDrawable(getActivity(), R.drawable.sys_mes_menu_press)));

        // The popup views must exist before initContent reaches updateActionButtons.
        initPopupMenu();
        initContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_menu) {
            // Toggles the popup: opening it dims the window to 0.7 alpha, and closing it restores
            // 1.
            if (popupMenu != null && !popupMenu.isShowing()) {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 0.7f;
                getActivity().getWindow().setAttributes(lp);
                // From API 19 showAsDropDown takes a gravity, so the popup is right-aligned under
                // the toolbar and raised 12dp. Older devices place it at the top right, offset by
                // the status bar height plus the toolbar height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    popupMenu.showAsDropDown(toolbar, 0, -DensityUtils.dip2px(getActivity(), 12.0F), Gravity.RIGHT);
                } else {
                    try {
                        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
                        // 状态栏占用的高度+标题栏的高度
                        int height = getActivity().getResources().getDimensionPixelSize(resourceId) + toolbar.getHeight();
                        popupMenu.showAtLocation(toolbar, Gravity.RIGHT | Gravity.TOP, 0, height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (popupMenu != null && popupMenu.isShowing()) {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                popupMenu.dismiss();
            }
        } else if (itemId == R.id.menu_cancel) {
            // Cancel leaves delete mode and brings back the normal menu.
            exitDeleteMode();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Called on the main thread by EventBus. Success leaves delete mode and reloads the list,
     * removal of this group closes the screen, and failure or timeout only shows a toast while the
     * fragment is resumed.
     */
    public void onEventMainThread(GroupEvent groupEvent) {
        switch (groupEvent.getResult()) {
            case GROUP_MEMBER_CHANGE_SUCCESS://成员变化成功
                exitDeleteMode();
                onGroupMemberChanged(groupEvent);
                break;
            case GROUP_INFO_REMOVE:
                if (isAdded()) {
                    // Only a removal of the group shown here closes the activity.
                    if (groupInfoActivity.getGroup().getPeerId() == groupEvent.getGroupId()) {
                        getActivity().finish();
                    }
                }
                break;
            case GROUP_MEMBER_CHANGE_FAIL:
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                if (isResumed()) {
                    ToastUtils.makeText(getActivity(), getString(R.string.change_temp_group_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
    }

    /**
     * A profile update reloads the rows from the group manager's member info list instead of
     * fetching from the server again.
     */
    public void onEventMainThread(FriendEvent friendEvent) {
        switch (friendEvent.action) {
            case FRIEND_INFO_UPDATE:
                Debugger.d("GroupMemberListFragment", "event FRIEND_INFO_UPDATE");
                long sessionId = groupInfoActivity.getGroup().getPeerId();
                List<Pair<GroupMemberEntity, ContactEntity>> userInfoList = groupInfoActivity.getImService().getGroupManager().getGroupMemberInfoList(sessionId);
                memberAdapter.setData(userInfoList, true);
                break;
            default:
                break;
        }
    }

    /**
     * 群组成员变化事件
     */
    private void onGroupMemberChanged(GroupEvent groupEvent) {
        // Ignores events for other groups and events with no member ids.
        long sessionId = groupEvent.getGroup().getPeerId();
        if (sessionId != groupInfoActivity.getGroup().getPeerId()) {
            return; //不是当前会话不处理
        }
        List<Long> memberIds = groupEvent.getMemberIds();
        if (memberIds == null || memberIds.size() <= 0) {
            return; //没有成员变化不处理
        }
        int changeType = groupEvent.getState();
        Debugger.d("GroupMemberListFragment", "changeType:" + changeType);
        // States 0 and 1 reload the list, refresh the host's group and recompute the menu; any
        // other state does nothing here.
        switch (changeType) {
            case 0:
            case 1:
                List<Pair<GroupMemberEntity, ContactEntity>> userInfoList = groupInfoActivity.getImService().getGroupManager().getGroupMemberInfoList(sessionId);
                memberAdapter.setData(userInfoList, true);
                if (groupInfoActivity != null)
                    groupInfoActivity.refreshGroup();
                updateActionButtons();
                break;
            default:
                break;
        }
    }

    /**
     * With rows, the empty view is hidden and the list shown. Without rows the list is hidden:
     * when isFirstResume is true, the no-network icon shows with network_timeout if isLose is true
     * or network_unavailable if it is false; otherwise the no-data message shows.
     */
    private void updateEmptyState(boolean isFirstResume, boolean isLose) {
        if (memberAdapter.getCount() <= 0) {
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_group_members);
            if (isFirstResume) {
                if (isLose) {
                    emptyView.showEmptyMessage(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    emptyView.showEmptyMessage(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            } else {
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.hideEmpty();
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read back in onCreate.
        outState.putBoolean("select_group_member_key", isSelectMode);
        outState.putBoolean("DATA", isDeleteMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initContent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 确认删除dialog
     */
    private void showConfirmDialog(boolean userDelete, String msg,
                                   final Set<ContactEntity> contactsToDelete) {
        // Does nothing for a null or empty set, or when the activity is gone or finishing.
        if (contactsToDelete == null || contactsToDelete.isEmpty() || getActivity() == null || getActivity().isFinishing())
            return;
        confirmDialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        // userDelete is true on the long-press path, which gets a title; the batch path from
        // onDeleteClick has none.
        if (userDelete) {
            confirmDialog.setTitleText(getString(R.string.friend_deleted));
        } else {
            confirmDialog.setTitleText(null);
        }
        confirmDialog.setTitleColor(R.color.color_ff333333).setDividerColor("#00000000").setMessageText(msg).setMessageColor(R.color.color_ff5a5a5a).setDialogColor("#FFFFFF")
                .setCancelableOnTouchOutside(true).setDuration(100).setEffect(DialogAnimation.Fadein)
                .setCancelText(getString(R.string.tt_cancel))
                .setConfirmText(getString(R.string.tt_ok))
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }).setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is requested only while the fragment is attached. Nothing here changes
                // the list; onGroupMemberChanged reloads it when a GROUP_MEMBER_CHANGE_SUCCESS
                // event arrives.
                if (isAdded()) {
                    groupInfoActivity.getImService().getGroupManager().removeGroupMembers(contactsToDelete, groupInfoActivity.getGroup().getPeerId());
                    confirmDialog.dismiss();
                }
                confirmDialog.dismiss();
            }
        }).show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = false;
        // Only the group creator can delete by long press; for anyone else the event is left
        // unconsumed.
        if (groupInfoActivity.getGroup().getCreatorId() != groupInfoActivity.getImService().getUserInfoManager().getPeerId())
            return result;
        // In select or delete mode the long press is consumed and nothing else happens.
        if (isSelectMode || isDeleteMode)
            return true;
        Pair<GroupMemberEntity, ContactEntity> memberEntityContactEntityPair = (Pair<GroupMemberEntity, ContactEntity>) memberAdapter.getItem(position);
        if (memberEntityContactEntityPair == null)
            return result;
        ContactEntity contactEntity = memberEntityContactEntityPair.second;
        // Rows without a contact, and the user's own row, are skipped.
        if (contactEntity == null || contactEntity.getPeerId() == currentUserId)
            return result;
        GroupEntity groupEntity = groupInfoActivity.getGroup();
        if (groupEntity != null) {
            List<GroupMemberEntity> memberList = groupEntity.getMemberList();
            // In org groups only members outside the group's own department can be removed this
            // way. The matching member's department and the group's org id are set on the contact
            // before the dialog opens.
            if (groupEntity.getGroupOrgId() != 0 && memberList != null && memberList.size() > 0) {
                boolean isHaveOtherContain = false;
                for (GroupMemberEntity groupMemberEntity : memberList) {
                    if (groupMemberEntity.getDptId() != groupEntity.getGroupDptId()) {
                        if (contactEntity.getPeerId() == groupMemberEntity.getPeerId()) {
                            contactEntity.setDptId(groupMemberEntity.getDptId());
                            contactEntity.setOrgId(groupEntity.getGroupOrgId());
                            isHaveOtherContain = true;
                            break;
                        }
                    }
                }
                Debugger.d("GroupMemberListFragment", "onItemLongClick isHaveOtherContain:" + isHaveOtherContain);
                if (!isHaveOtherContain)
                    return result;
            }
        }

        // Returning true consumes the long press, so no item click follows it.
        result = true;
        Set<ContactEntity> contactsToDelete = new HashSet<>(1);
        contactsToDelete.add(contactEntity);
        showConfirmDialog(true, getString(R.string.group_member_will_delete_to_confirm), contactsToDelete);
        return result;
    }
}
