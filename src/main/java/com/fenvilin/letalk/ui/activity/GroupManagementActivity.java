/*
 * Shows and manages the details of one chat session, keyed by the session key passed in the
 * intent. A group session (type 2) gets its header, notice, member grid, management entry and
 * quit/delete button; a one-to-one session (type 1) hides those group sections and keeps only a
 * five-column member grid and the switches. onCreate reads the key, and loadGroupData checks it,
 * sets up the adapter and observes two view-model LiveData streams before calling loadSession. The
 * session observer redraws the views, checks membership and starts a background load of the
 * creator's user detail, which then posts message 1 to GroupHandler for a role check. EventBus
 * events either reload the session or patch the member adapter, and the flags groupDeleted,
 * resumed and dialogShowing decide when a toast or exit dialog closes the screen.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.ContactDatabase;
import com.fenvilin.letalk.datebase.store.ConfigStore;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.datebase.entity.ChatSession;
import com.fenvilin.letalk.datebase.entity.RoleSchoolInfo;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.model.ApiResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.manager.SessionManager;
import com.fenvilin.letalk.protobuf.utils.MessageFactory;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.GroupMemberAdapter;
import com.fenvilin.letalk.ui.helper.ChatTopHelper;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.GroupManagerViewModel;
import com.fenvilin.letalk.ui.widget.LeftLabelCenterLabelRightImageItem;
import com.fenvilin.letalk.ui.widget.LeftLabelRightImageItem;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.letalk.utils.EventTracker;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;
import com.fenvilin.libs.utils.DensityUtils;

import de.greenrobot.event.EventBus;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the click listener for its own rows and as the member grid adapter's callback for
 * member, add and delete taps.
 */
public class GroupManagementActivity extends BaseActivity implements View.OnClickListener, GroupMemberAdapter.MemberActionListener {
    private TextView noOwnerTip;
    private RelativeLayout baseInfoLayout;
    private SimpleDraweeView avatarView;
    private TextView groupNameView;

    private LinearLayout afficheContainer;
    private LeftLabelCenterLabelRightImageItem afficheItem;
    private View afficheDivider;
    private TextView afficheText;


    private LeftLabelCenterLabelRightImageItem memberItem;
    private GridView memberGrid;
    private GroupMemberAdapter memberAdapter;

    private LeftLabelCenterLabelRightImageItem managementGroupItem;
    private LeftLabelCenterLabelRightImageItem myNameItem;
    private CheckBox noDisturbCheckBox;
    private CheckBox topMessageCheckBox;
    private Button quitButton;

    /**
     * Holds a key that MessageFactory.splitSessionKey must split into exactly two parts, the
     * numeric session type and the entity id. A saved instance state value takes priority over the
     * intent extra.
     */
    private String sessionKey;
    private GroupManagerViewModel viewModel;
    /**
     * Stays null until the view model delivers a non-null session. Code casts it to GroupEntity
     * when its type is 2 and to ContactEntity when its type is 1.
     */
    private ChatSession groupInfo;
    /**
     * Written only by the background thread in loadUserDetail when it gets a detail, and read on
     * the main thread through GroupHandler; stays null if neither the cache file nor the network
     * gives a result.
     */
    private UserDetail userDetail;
    private GroupHandler handler;
    /**
     * Receives ConfigStore in loadGroupData before initSwitches binds the top-message checkbox to
     * it.
     */
    private ChatTopHelper topMessageHelper = new ChatTopHelper();

    /**
     * Allows only one exit dialog at a time. The dialog's dismiss listener clears it again.
     */
    private boolean dialogShowing = false;

    /**
     * Text of a deletion notice for this group. checkMembership shows it instead of the default
     * message.
     */
    private String groupDeleteMessage;
    /**
     * Group name from a platform deletion notice. It is set together with groupDeleted, and
     * onRestart uses it to build its toast.
     */
    private String platformDeleteMessage;

    /**
     * Once true, checkMembership no longer shows its own deletion dialog, because the platform
     * notice already decides the exit.
     */
    private boolean groupDeleted = false;
    /**
     * True only between onResume and onPause. A platform deletion that arrives while this is false
     * is acted on later in onRestart.
     */
    private boolean resumed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_manage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A platform deletion received while the screen was stopped is reported now, and the
        // screen closes.
        if (groupDeleted && !TextUtils.isEmpty(platformDeleteMessage)) {
            ToastUtils.makeText(this, String.format(getString(R.string.group_delete_for_platform), platformDeleteMessage), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Rechecks membership on every resume because the group may have changed while the screen
        // was hidden. groupInfo is still null on the first resume, and checkMembership ignores
        // null.
        checkMembership(groupInfo);
        if (userDetail != null) {
            // Runs the role check again once the creator's detail has been loaded.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the onEventMainThread handlers, and checks first so the same instance is
        // not registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sessionKey = getIntent().getStringExtra("chat_session_key");
        // A key saved before a restart overrides the one in the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("chat_session_key")) {
            sessionKey = savedInstanceState.getString("chat_session_key");
        }
        // The view model and the handler must exist before loadGroupData, because it subscribes to
        // the view model and its callbacks post to the handler.
        viewModel = ViewModelProviders.of(this).get(GroupManagerViewModel.class);
        handler = new GroupHandler(this);
        initViews();
        loadGroupData();
    }

    private void initViews() {
        noOwnerTip = (TextView) findViewById(R.id.tv_no_group_owner);
        Drawable drawable = getResources().getDrawable(R.drawable.tt_default_arrow);
        // The group name's maximum width is the screen width minus 166dp minus the arrow icon
        // width. For example, a 1080px screen at density 3 gives 1080 - 498 - 30 = 552px for a
        // 30px arrow.
        int span = DensityUtils.getScreenWidth(getApplicationContext());
        int padding = DensityUtils.dp2px(getApplicationContext(), 166.0F);
        int width = drawable.getIntrinsicWidth();
        int maxWidth = span - padding - width;
        baseInfoLayout = (RelativeLayout) findViewById(R.id.rl_group_base_info);
        avatarView = (SimpleDraweeView) findViewById(R.id.sd_group_avatar);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        groupNameView.setMaxWidth(maxWidth);
        findViewById(R.id.iv_group_qrcode).setOnClickListener(this);
        afficheContainer = (LinearLayout) findViewById(R.id.ll_group_affiche_container);
        afficheItem = (LeftLabelCenterLabelRightImageItem) findViewById(R.id.group_affiche);
        afficheItem.setLabel(R.string.group_of_announcement);
        afficheItem.setImageResoure(R.drawable.tt_default_arrow);
        afficheItem.setOnClickListener(this);
        afficheDivider = findViewById(R.id.v_group_affiche_divider);
        afficheText = (TextView) findViewById(R.id.tv_group_affihe);
        memberItem = (LeftLabelCenterLabelRightImageItem) findViewById(R.id.ll_group_member);
        memberGrid = (GridView) findViewById(R.id.group_manager_grid);
        memberItem.setOnClickListener(this);
        memberItem.setImageResoure(R.drawable.tt_default_arrow);
        memberItem.setLabel(R.string.group_of_members);
        // A transparent selector removes the grid's pressed highlight.
        memberGrid.setSelector(new ColorDrawable(0));
        managementGroupItem = (LeftLabelCenterLabelRightImageItem) findViewById(R.id.management_group);
        managementGroupItem.setLabel(R.string.group_manager_group);
        managementGroupItem.setImageResoure(R.drawable.tt_default_arrow);
        managementGroupItem.setOnClickListener(this);
        myNameItem = (LeftLabelCenterLabelRightImageItem) findViewById(R.id.me_in_group_name);
        myNameItem.setLabel(R.string.group_of_my_name_in_group);
        myNameItem.setImageResoure(R.drawable.tt_default_arrow);
        myNameItem.setOnClickListener(this);
        LeftLabelRightImageItem chatRecordQueryItem = (LeftLabelRightImageItem) findViewById(R.id.group_chat_record_query);
        chatRecordQueryItem.setLabel(R.string.group_of_chat_record_query);
        chatRecordQueryItem.setImageResoure(R.drawable.tt_default_arrow);
        chatRecordQueryItem.setOnClickListener(this);
        noDisturbCheckBox = (CheckBox) findViewById(R.id.NotificationNoDisturbCheckbox);
        topMessageCheckBox = (CheckBox) findViewById(R.id.NotificationTopMessageCheckbox);
        quitButton = (Button) findViewById(R.id.bt_del_quit);
        quitButton.setOnClickListener(this);
        initToolbar();
    }

    private void loadGroupData() {
        // A missing or blank key cannot identify a session, so the screen shows a load-failure
        // toast and closes.
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(sessionKey.trim())) {
            ToastUtils.makeText(this, getString(R.string.network_load_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String[] sessionKeys = MessageFactory.splitSessionKey(sessionKey);
        // Anything other than exactly two parts (type and id) is treated as a load failure.
        if (sessionKeys.length != 2) {
            ToastUtils.makeText(this, getString(R.string.network_load_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        int sessionType = 0;
        try {
            // A non-numeric type throws NumberFormatException, which is caught below and closes
            // the screen. ConfigStore is initialised with the current login id before the
            // top-message helper receives it.
            sessionType = Integer.parseInt(sessionKeys[0]);
            ConfigStore.getInstance().init(getApplicationContext());
            ConfigStore.getInstance().setLoginId(LoginManager.getInstance().getLoginId());
            topMessageHelper.setConfigStore(ConfigStore.getInstance());
            // Creates the adapter once and reuses it on later calls, updating only its session
            // type.
            if (memberAdapter == null) {
                memberAdapter = new GroupMemberAdapter(this, sessionType, this);
            }
            memberAdapter.setSessionType(sessionType);
        } catch (NumberFormatException e) {
            ToastUtils.makeText(this, getString(R.string.network_load_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        memberGrid.setAdapter(memberAdapter);
        memberAdapter.init();
        // A null session closes the screen. Otherwise groupInfo is replaced and the views are
        // rebuilt for either a group or a one-to-one session.
        viewModel.getSessionLiveData().observe(this, new Observer<ChatSession>() {
            @Override
            public void onChanged(@Nullable ChatSession groupEntity) {
                if (isAlive()) {
                    if (groupEntity == null) {
                        GroupManagementActivity.this.finish();
                    } else {
                        GroupManagementActivity.this.groupInfo = groupEntity;
                        // Group path: draws the header, checks whether the user is still a member,
                        // and starts the background detail load that leads to the role check.
                        if (2 == groupInfo.getType()) {
                            GroupEntity gi = (GroupEntity) GroupManagementActivity.this.groupInfo;
                            showGroupInfo(gi);
                            checkMembership(groupInfo);
                            loadUserDetail(groupInfo);
                        } else if (1 == groupInfo.getType()) {
                            noOwnerTip.setVisibility(View.GONE);
                            baseInfoLayout.setVisibility(View.GONE);
                            afficheContainer.setVisibility(View.GONE);
                            memberItem.setVisibility(View.GONE);
                            myNameItem.setVisibility(View.GONE);
                            managementGroupItem.setVisibility(View.GONE);
                            quitButton.setVisibility(View.GONE);

                            setTitleText(getString(R.string.chat_detail), false);

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) memberGrid.getLayoutParams();
                            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.common_vertical_margin);
                            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.common_vertical_margin);
                            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.chat_user_avatar_vertical);
                            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.chat_user_avatar_vertical);
                            memberGrid.setLayoutParams(layoutParams);
                            memberGrid.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.chat_user_horizontal_spacing));
                            memberGrid.setNumColumns(5);
                            LinearLayout.LayoutParams afficheParams = (LinearLayout.LayoutParams) findViewById(R.id.ll_group_member_container).getLayoutParams();
                            afficheParams.topMargin = 0;
                            findViewById(R.id.ll_group_affiche_container).setLayoutParams(afficheParams);
                            // For a one-to-one session the grid shows just this single contact.
                            memberAdapter.setContact((ContactEntity) groupInfo);
                            memberAdapter.notifyDataSetChanged();
                        }
                        // Runs after both branches, since groupInfo is set by now and initSwitches
                        // needs it.
                        initSwitches();
                    }

                }
            }
        });
        // Passes the member list and its Boolean flag to the adapter, but only for group sessions.
        // Any delivery before groupInfo arrives is dropped.
        viewModel.getMembersLiveData().observe(this, new Observer<Pair<Boolean, List<Pair<GroupMember, ContactEntity>>>>() {
            @Override
            public void onChanged(@Nullable Pair<Boolean, List<Pair<GroupMember, ContactEntity>>> pair) {
                if (isAlive() && pair != null && groupInfo != null && groupInfo.getType() == 2) {
                    GroupEntity gi = (GroupEntity) groupInfo;
                    memberAdapter.setGroupMembers(gi, pair.second, gi.getCreatorId(), pair.first);
                }
            }
        });
        // Starts the load whose results arrive in the two observers above.
        viewModel.loadSession(sessionKey);
    }

    private void checkGroupMember(long uid, long groupId) {
        boolean isOfMe = LoginManager.getInstance().getLoginId() == uid;
        if (LoginManager.getInstance().isSuperAdmin() && isOfMe && GroupManager.getInstance().getManagedGroupIds().contains(groupId)) {
        }
    }

    /**
     * Decides visibility from GroupManager's copy of the group, not from groupInfo. The management
     * row shows only for the owner or an admin.
     */
    private void updateManagementVisibility(long uid, long groupId) {
        GroupEntity grouopEntity = GroupManager.getInstance().findGroup(groupId);
        if (isOwnerOrAdmin(grouopEntity)) {
            managementGroupItem.setVisibility(View.VISIBLE);
        } else {
            managementGroupItem.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true if the current user is the creator, or a member whose role is 2. A null group
     * or a null or empty member list gives false; for example, the creator is allowed even with no
     * members loaded.
     */
    private boolean isOwnerOrAdmin(GroupEntity groupEntity) {
        if (groupEntity == null) {
            return false;
        }
        long myId = LoginManager.getInstance().getLoginId();

        if (myId == groupEntity.getCreatorId()) {
            return true;
        }


        //只有自己是管理员的时候才能显示“群管理”的item
        if (groupEntity.getMembers() != null && groupEntity.getMembers().size() > 0) {
            for (GroupMember member : groupEntity.getMembers()) {
                if (myId == member.getUserId() && member.getRole() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sd_group_avatar:
                Intent intent = new Intent(this, GroupHeadImagePreviewActivity.class);
                // Opens the avatar preview with request code 3. Its result is handled in
                // onActivityResult.
                intent.putExtra("DATA", groupInfo.getPeerId());
                startActivityForResult(intent, 3);
                break;
            case R.id.tv_group_name:
                // The last argument of openGroupEdit selects what is edited. This screen passes 1,
                // 2, 3, 4 and 6 from different rows.
                GroupNavigator.openGroupEdit(this, groupInfo.getPeerId(), 2);
                break;
            case R.id.iv_group_qrcode:
                if (groupInfo != null && groupInfo.getType() == 2) {
                    GroupNavigator.openGroupQrCode(this, groupInfo.getPeerId());
                }
                break;
            case R.id.group_affiche:
                if (groupInfo != null && groupInfo.getType() == 2) {
                    GroupEntity gi = (GroupEntity) groupInfo;
                    // When the notice is empty and the user cannot set one, a dialog says there is
                    // no notice instead of opening the notice page.
                    if (TextUtils.isEmpty(gi.getNotice()) && !isOwnerOrAdmin(gi)) {
                        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
                        dialog.withTitle((CharSequence) null)
                                .withTitleColor(R.color.color_ff333333)
                                .withDividerColor("#00000000")
                                .withMessage(getString(R.string.empty_no_group_notice))
                                .withMessageColor(R.color.color_ff5a5a5a)
                                .withDialogColor("#FFFFFF")
                                .isCancelableOnTouchOutside(false)
                                .withDuration(300)
                                .withEffect(AnimationType.Slideright)
                                .withButton1Text((CharSequence) getString(R.string.tt_ok))
                                .setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        GroupNavigator.openGroupNotice(this, groupInfo.getPeerId(), sessionKey);
                    }
                }
                break;
            case R.id.ll_group_member:
                if (groupInfo != null) {
                    GroupNavigator.openGroupEdit(this, groupInfo.getPeerId(), 1);
                }
                break;
            case R.id.management_group:
                Debugger.d("GroupManagementActivity", "on click into group management activity");
                if (groupInfo != null) {
                    GroupNavigator.openGroupManagement(this, groupInfo.getPeerId());
                }
                break;
            case R.id.me_in_group_name:
                GroupNavigator.openGroupEdit(this, groupInfo.getPeerId(), 3);
                break;
            case R.id.group_chat_record_query:
                if (groupInfo != null) {
                    GroupNavigator.openChatRecordQuery(this, groupInfo.getSessionKey());
                }
                break;
            case R.id.NotificationNoDisturbCheckbox:
                // The checkbox has already toggled when the click fires, so checked sends 1 and
                // unchecked sends 0. The value goes to the contact service for type 1 and the
                // group service for type 2. loadGroupData has already checked that the type part
                // parses.
                String[] sessionKeys = MessageFactory.splitSessionKey(sessionKey);
                if (sessionKeys.length == 2) {
                    int sessionType = Integer.parseInt(sessionKeys[0]);
                    long entityId = Long.parseLong(sessionKeys[1]);
                    int value = noDisturbCheckBox.isChecked() ? 1 : 0;
                    if (1 == sessionType) {
                        IMServiceManager.getInstance().getContactService().setNoDisturb(entityId, value);
                    } else if (2 == sessionType) {
                        IMServiceManager.getInstance().getGroupService().setNoDisturb(entityId, value);
                    }
                }
                break;
            case R.id.bt_del_quit:
                // Only for a group with a loaded member list. The creator of a group with more
                // than one member must transfer ownership; a creator who is the only member
                // deletes the group; anyone else quits. For example, the owner of a 3-member group
                // goes to the transfer screen.
                if (groupInfo != null && groupInfo.getType() == 2) {
                    GroupEntity gi = (GroupEntity) groupInfo;
                    if (gi.getMembers() != null) {
                        EventTracker.onEvent(this, "Leke_GroupDetail_deletequit");
                        long currentUserId = LoginManager.getInstance().getLoginId();
                        if (currentUserId == gi.getCreatorId()) {
                            if (gi.getMembers().size() > 1) {
                                GroupNavigator.openTransferOwner(this, gi);
                            } else {
                                showDeleteGroupDialog();
                            }
                        } else {
                            showQuitGroupDialog();
                        }
                    }
                }
                break;
            case R.id.grouper_change:
                GroupNavigator.openGroupEdit(this, groupInfo.getPeerId(), 4);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the title with the member count, then the notice section, the missing-owner tip, the
     * avatar, whether the name can be edited, and whether the quit button shows.
     */
    private void showGroupInfo(GroupEntity gi) {
        setTitleText(getString(R.string.group_of_data, gi.getMembers() == null ? 0 : gi.getMembers().size()), false);
        List<Long> userIdList = new ArrayList<>();
        List<GroupMember> members = gi.getMembers();
        if (members != null) {
            for (GroupMember member : members) {
                userIdList.add(member.getUserId());
            }
        }

        // An empty notice shows a "not set" label and hides the notice text and its divider.
        if (TextUtils.isEmpty(gi.getNotice())) {
            afficheItem.setCenterLabel(getString(R.string.my_info_not_setting));
            afficheDivider.setVisibility(View.GONE);
            afficheText.setVisibility(View.GONE);
        } else {
            afficheItem.setCenterLabel("");
            afficheDivider.setVisibility(View.VISIBLE);
            afficheText.setVisibility(View.VISIBLE);
            afficheText.setText(gi.getNotice());
        }
        // If the creator's id is not among the member ids, the tip is shown and given focus.
        if (!userIdList.contains(gi.getCreatorId())) {
            noOwnerTip.setVisibility(View.VISIBLE);
            noOwnerTip.setFocusable(true);
            noOwnerTip.setFocusableInTouchMode(true);
            noOwnerTip.requestFocus();
        } else {
            noOwnerTip.setVisibility(View.GONE);
        }

        AvatarLoader.loadAvatar(this, avatarView, gi.getAvatar(), R.drawable.ic_group_default);
        memberItem.setCenterLabel((gi.getMembers() == null ? 0 : gi.getMembers().size()) + "人");

        //Set visible
        baseInfoLayout.setVisibility(View.VISIBLE);


        groupNameView.setText(gi.getName());

        long currentUserId = LoginManager.getInstance().getLoginId();
        // Only the creator can tap the name or avatar to edit them. For everyone else the
        // listeners and the edit icon are removed.
        if (gi.getCreatorId() != currentUserId) {
            // 普通群员没有编辑权限！
            groupNameView.setVisibility(View.VISIBLE);
            groupNameView.setEnabled(false);
            groupNameView.setOnClickListener(null);
            avatarView.setOnClickListener(null);
            groupNameView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.edit_selector);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            groupNameView.setCompoundDrawables(null, null, drawable, null);
            groupNameView.setVisibility(View.VISIBLE);
            groupNameView.setEnabled(true);
            groupNameView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        }
        checkGroupMember(gi.getCreatorId(), gi.getPeerId());
        updateManagementVisibility(gi.getCreatorId(), gi.getPeerId());
        // Both rows start hidden. The quit button appears only if the current user is found among
        // the members; the name row stays hidden even then, though its label is still filled in.
        myNameItem.setVisibility(View.GONE);
        quitButton.setVisibility(View.GONE);
        if (gi.getMembers() == null) {
            return;
        }
        for (GroupMember member : gi.getMembers()) {
            if (currentUserId == member.getUserId()) {
                myNameItem.setVisibility(View.GONE);
                quitButton.setVisibility(View.VISIBLE);
                myNameItem.setCenterLabel(member.getNickName() == null ? "" : member.getNickName());
                return;
            }
        }
    }

    /**
     * EventBus calls this on the main thread, so views can be changed directly.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case GROUP_INFO_UPDATED:
            case GROUP_ADD_ADMIN_SUCCESS:
            case GROUP_DELETE_ADMIN_SUCCESS:
                // Reloading the session sends fresh data back through both observers.
                viewModel.loadSession(sessionKey);
                break;
            case GROUP_INFO_REMOVE:
                // Closes only if the removed group is the one shown here.
                if (groupInfo != null && groupInfo.getType() == 2 && groupInfo.getPeerId() == event.getGroupId()) {
                    finish();
                }
                break;
            case GROUP_CHANGE_FORBIDDEN_STATUS:
                checkGroupMember(event.getUserId(), event.getGroupId());
                break;
            case GROUP_DELETE_GROUP_OK:
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and clears the
                // activities above it, including this one.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ToastUtils.makeText(this, getText(R.string.group_manager_delete_success), Toast.LENGTH_SHORT).show();
                EventTracker.onEvent(this, "Leke_GroupDetail_delete_success");
                break;
            case GROUP_DELETE_GROUP_FAIL:
            case GROUP_DELETE_GROUP_TIMEOUT:
                ToastUtils.makeText(this, getText(R.string.group_manager_delete_failed), Toast.LENGTH_SHORT).show();
                break;
            case GROUP_MEMBER_CHANGE_FAIL:
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                // The failure toast shows only while this screen is in the foreground.
                if (isForeground()) {
                    ToastUtils.makeText(GroupManagementActivity.this, getString(R.string.change_temp_group_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case GROUP_MEMBER_CHANGE_SUCCESS:
                handleMemberChange(event);
                break;
            case GROUP_DELETE_GROUP_NOTIFY:
                // Only stores the message. checkMembership shows it once the group status reports
                // deletion.
                if (groupInfo != null && event.getGroupId() == groupInfo.getPeerId()) {
                    groupDeleteMessage = event.getMessage();
                }
                break;
            case GROUP_DELETE_GROUP_NOTIFY_FROM_PLATFORM:
                String deletedName = event.getGroupEntity().getName();
                // Only a matching, named notice stores the name and marks this group deleted.
                // While paused, the toast and finish are left to onRestart.
                if (sessionKey.equals(event.getGroupEntity().getSessionKey()) && !TextUtils.isEmpty(deletedName)) {
                    platformDeleteMessage = deletedName;
                    groupDeleted = true;
                    if (resumed) {
                        ToastUtils.makeText(this, String.format(getString(R.string.group_delete_for_platform), platformDeleteMessage), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A change to friend info can affect the names shown, so the session is reloaded.
     */
    public void onEventMainThread(FriendEvent event) {
        switch (event.type) {
            case FRIEND_INFO_UPDATE:
                viewModel.loadSession(sessionKey);
                break;
            default:
                break;
        }
    }

    /**
     * Ignores changes for other groups. Change type 0 adds members and type 1 removes them; any
     * other type leaves the list as it is but still refreshes the header.
     */
    private void handleMemberChange(GroupEvent event) {
        if (groupInfo == null || event.getGroupEntity().getPeerId() != groupInfo.getPeerId()) {
            return;
        }
        List<Long> changeList = event.getChangeList();

        if (changeList != null && changeList.size() > 0) {
            switch (event.getChangeType()) {
                case 0://add
                    List<Pair<GroupMember, ContactEntity>> memberList = new ArrayList<>();
                    for (Long userId : changeList) {
                        // A user unknown to ContactManager is skipped. The paired GroupMember may
                        // be null if GroupManager does not have it yet.
                        ContactEntity contactEntity = ContactManager.getInstance().findContact(userId);
                        GroupMember member = GroupManager.getInstance().findGroupMember(groupInfo.getPeerId(), userId);
                        if (contactEntity != null) {
                            memberList.add(new Pair<GroupMember, ContactEntity>(member, contactEntity));
                        }
                    }
                    memberAdapter.addMembers(memberList);
                    break;
                case 1://delete
                    for (Long userId : changeList) {
                        memberAdapter.removeMember(userId);
                    }
                    // The current user may be among the removed ids, so a toast tells them they
                    // left the group.
                    if (changeList.contains(LoginManager.getInstance().getLoginId())) {
                        //被删除的人很可能自己不在群里，所以这里要判断一下咯
                        ToastUtils.makeText(GroupManagementActivity.this, getString(R.string.group_info_exit_group_of_me), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            // Replaces groupInfo with SessionManager's current copy. If that is null, the header
            // is not redrawn and the later click handlers that check groupInfo do nothing.
            groupInfo = SessionManager.getInstance().findSession(sessionKey);
            if (groupInfo == null) {
                return;
            }
            switch (groupInfo.getType()) {
                case 2:
                    GroupEntity gi = (GroupEntity) groupInfo;
                    showGroupInfo(gi);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requires a non-null groupInfo. For a group the box is checked when shieldStatus is 1; for a
     * one-to-one chat SessionManager decides; any other type leaves it unchecked.
     */
    private void initSwitches() {
        boolean isNotificationOpen = false;
        switch (groupInfo.getType()) {
            case 2:
                isNotificationOpen = ((GroupEntity) groupInfo).getShieldStatus() == 1;
                break;
            case 1:
                isNotificationOpen = SessionManager.getInstance().isNoDisturb(sessionKey);
                break;
        }
        noDisturbCheckBox.setChecked(isNotificationOpen);
        noDisturbCheckBox.setOnClickListener(this);
        topMessageHelper.bindCheckBox(topMessageCheckBox, sessionKey);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the session key so a recreated screen can load the same session again.
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(sessionKey)) {
            outState.putString("chat_session_key", sessionKey);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus stops delivering events to a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onMemberClick(long uid) {
        if (groupInfo != null) {
            if (groupInfo.getType() != 2) {
                GroupNavigator.openUserInfo(this, uid, -1L);
            } else {
                GroupEntity gi = (GroupEntity) groupInfo;
                List<GroupMember> members = gi.getMembers();
                long groupId = -1L;
                if (members != null) {
                    for (GroupMember member : members) {
                        if (LoginManager.getInstance().getLoginId() == member.getUserId()) {
                            groupId = gi.getPeerId();
                            break;
                        }
                    }
                }
                GroupNavigator.openUserInfo(this, uid, groupId);
            }
        }
    }

    @Override
    public void onAddMemberClick() {
        if (groupInfo != null) {
            GroupNavigator.openAddMember(this, groupInfo.getSessionKey());
        }
    }

    @Override
    public void onDeleteMemberClick() {
        if (groupInfo != null && groupInfo.getType() == 2) {
            GroupNavigator.openGroupEdit(this, groupInfo.getPeerId(), 6);
        }
    }

    /**
     * Holds the activity through a weak reference, so a pending message does not keep a closed
     * screen in memory. It does nothing once the activity is gone or no detail has loaded.
     */
    private static class GroupHandler extends Handler {
        private final WeakReference<GroupManagementActivity> activityRef;

        private GroupHandler(GroupManagementActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            GroupManagementActivity activity = activityRef.get();
            if (activity != null && activity.userDetail != null) {
                // Sorts the creator's school ids by role: role 100, role 102, and every other role
                // under key 1000. If no other role exists, the exit dialog is shown. For example,
                // roles 100 at school 5 and 102 at school 7 leave the 1000 set empty and show the
                // dialog, while adding role 300 at school 9 puts {9} in it and nothing happens.
                switch (message.what) {
                    case 1:
                        List<RoleSchoolInfo> roles = activity.userDetail.nowRoleSchoolList;
                        SparseArray<Set<Long>> schoolIdsOfRoles = new SparseArray<>();
                        schoolIdsOfRoles.put(102, new HashSet<Long>());
                        schoolIdsOfRoles.put(100, new HashSet<Long>());
                        schoolIdsOfRoles.put(1000, new HashSet<Long>());
                        if (roles != null) {
                            for (RoleSchoolInfo role : roles) {
                                long schoolId = role.schoolId;
                                if (role.roleId == 100L) {
                                    if (schoolIdsOfRoles.indexOfKey(100) >= 0) {
                                        schoolIdsOfRoles.get(100).add(schoolId);
                                    }
                                } else if (role.roleId == 102L) {
                                    if (schoolIdsOfRoles.indexOfKey(102) >= 0) {
                                        schoolIdsOfRoles.get(102).add(schoolId);
                                    }
                                } else {
                                    if (schoolIdsOfRoles.indexOfKey(1000) >= 0) {
                                        schoolIdsOfRoles.get(1000).add(schoolId);
                                    }
                                }
                            }
                        }
                        if (schoolIdsOfRoles.get(1000).isEmpty()) {
                            activity.showExitDialog(activity.getString(R.string.group_of_owner_changed_and_not_look_group_data));
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3 comes from the avatar preview. On OK, with a non-empty url and a group id, it
        // updates the in-memory group, the database row and the avatar shown.
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    String url = data.getStringExtra("input_url");
                    if (!TextUtils.isEmpty(url)) {
                        long groupId = data.getLongExtra("input_group_id", -1L);
                        if (groupId != -1L) {
                            GroupEntity groupEntity = GroupManager.getInstance().findGroup(groupId);
                            groupEntity.setAvatar(url);
                            ContactDatabase.getInstance().updateGroupAvatar(groupId, url);
                            AvatarLoader.loadAvatar(GroupManagementActivity.this, avatarView, url, R.drawable.ic_group_default);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Checks only groups. If status is 1, it shows a deletion dialog (stored message or default)
     * unless a platform deletion already set groupDeleted. Otherwise, if the member list is
     * non-empty and lacks the current user, it shows a kicked-out dialog; a null or empty list
     * skips the check.
     */
    private void checkMembership(ChatSession session) {
        if (session != null && session.getType() == 2) {
            GroupEntity gi = (GroupEntity) session;
            if (gi.getStatus() == 1) {
                if (!groupDeleted) {
                    if (TextUtils.isEmpty(groupDeleteMessage)) {
                        showExitDialog(getString(R.string.group_manager_delete_message));
                    } else {
                        showExitDialog(groupDeleteMessage);
                    }
                }
                return;
            }
            List<GroupMember> members = gi.getMembers();
            if (members == null || members.isEmpty()) {
                return;
            }
            boolean isMentioned = false;
            for (GroupMember member : members) {
                if (member.getUserId() == LoginManager.getInstance().getLoginId()) {
                    isMentioned = true;
                    break;
                }
            }
            if (!isMentioned) {
                showExitDialog(getString(R.string.group_of_has_kickout_group));
            }
        }
    }

    /**
     * Runs off the main thread. It reads the creator's detail from the contact's detailPath, or
     * else from cache/user/user_<creatorId> (for example user_42 for creator 42). It falls back to
     * the network if the file is missing or its content does not parse.
     */
    private void loadUserDetail(ChatSession session) {
        if (session != null && session.getType() == 2) {
            final GroupEntity gi = (GroupEntity) session;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = null;
                    ContactEntity contact = ContactDatabase.getInstance().findContact(gi.getCreatorId());
                    if (contact != null && !TextUtils.isEmpty(contact.getDetailPath())) {
                        file = new File(contact.getDetailPath());
                    }
                    if (file == null) {
                        // Creates the user folder inside the app cache directory if it is missing,
                        // so the fallback path has a parent.
                        File folder = new File(new File(getApplication().getCacheDir() + File.separator + "user").toString());
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        file = new File(folder, "user" + "_" + gi.getCreatorId());
                    }
                    UserDetail detail = null;
                    try {
                        if (file.exists() && file.isFile()) {
                            BufferedSource source = Okio.buffer(Okio.source(file));
                            String json = source.readUtf8();
                            source.close();
                            detail = JsonUtils.fromJson(json, UserDetail.class);
                        }
                        if (detail == null) {
                            ApiResponse<UserDetail> response = ContactManager.getInstance().requestUserDetail(gi.getCreatorId());
                            if (response != null) {
                                detail = response.data;
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (detail != null) {
                        userDetail = detail;
                    }
                    handler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    /**
     * Does nothing while another exit dialog is open. Confirming dismisses the dialog and closes
     * the screen, and the dismiss listener clears the flag so a later call can show a new dialog.
     */
    private void showExitDialog(String message) {
        if (!dialogShowing) {
            dialogShowing = true;

            final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
            dialog.withTitleColor(R.color.color_ff333333)
                    .withTitle((CharSequence) getString(R.string.common_dialog_title_prompt))
                    .withDividerColor("#11000000")
                    .withMessage(message)
                    .withMessageColor(R.color.color_ff5a5a5a)
                    .withDialogColor("#FFFFFF")
                    .isCancelableOnTouchOutside(true)
                    .withDuration(300)
                    .withEffect(AnimationType.Fadein)
                    .withButton2Text((CharSequence) getString(R.string.tt_ok))
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();

                        }
                    }).show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });

            dialog.setCancelable(false);
        }
    }

    /**
     * Confirming asks GroupManager to delete the group, passing the user's real name or their
     * nickname if the real name is empty. The result arrives as GROUP_DELETE_GROUP_OK, FAIL or
     * TIMEOUT.
     */
    private void showDeleteGroupDialog() {
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.withTitle((CharSequence) getString(R.string.group_info_delete_group_title))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#00000000")
                .withMessage(getString(R.string.group_info_delete_group_message_of_only_one))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(AnimationType.Slidetop)
                .withButton1Text((CharSequence) getString(R.string.tt_cancel))
                .withButton2Text((CharSequence) getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认删除并退出群组
                long groupId = groupInfo.getPeerId();
                long myId = LoginManager.getInstance().getLoginId();
                UserEntity userEntity = LoginManager.getInstance().getLoginUser();
                String name = userEntity.getRealName();
                String displayName = TextUtils.isEmpty(name) ? userEntity.getNickName() : name;
                GroupManager.getInstance().deleteGroup(myId, groupId, displayName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showQuitGroupDialog() {
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.withTitle((CharSequence) getString(R.string.common_dialog_title_prompt))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#00000000")
                .withMessage(getString(R.string.group_info_confirm_delete_and_exit_group))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(AnimationType.Slidetop)
                .withButton1Text((CharSequence) getString(R.string.tt_cancel))
                .withButton2Text((CharSequence) getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认删除并退出群组
                long myId = LoginManager.getInstance().getLoginId();
                ContactEntity entity = ContactManager.getInstance().findContact(myId);
                if (entity == null) {
                    entity = new ContactEntity();
                    entity.setPeerId(myId);
                    entity.setName("");
                }
                GroupManager.getInstance().quitGroup(entity, groupInfo.getPeerId());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
