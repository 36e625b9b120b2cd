/*
 * Shows the details screen for one chat session named by a session key: for a group it shows name,
 * avatar, announcement, a member grid, a management entry, mute and pin toggles and a quit button,
 * and for a one-to-one session only the member grid and the toggles. onCreate reads the key, and
 * initData parses it and subscribes to two view model LiveData streams whose callbacks bind the
 * views and start the status checks. EventBus group and friend events reload the data, patch the
 * member grid in place, or close the screen when the group is deleted. A worker thread loads the
 * group creator's profile and hands it to MemberInfoHandler on the main thread, which compares it
 * with the previously seen creator to detect an owner change.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.activity.org.OrgContactActivity;
import com.fenvilin.letalk.ui.adapter.GroupManageAdapter;
import com.fenvilin.letalk.ui.helper.CheckBoxStoreBinder;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.GroupManagerViewModel;
import com.fenvilin.letalk.ui.widget.LeftLabelCenterLabelRightImageItem;
import com.fenvilin.letalk.ui.widget.LeftLabelRightImageItem;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;

import de.greenrobot.event.EventBus;

import okio.Okio;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 群管理---群基本信息界面(群成员管理、成员头像、群公告、群聊天记录查询)
 */
public class GroupManagementActivity extends BaseActivity implements View.OnClickListener, GroupManageAdapter.OnMemberActionListener {

    /**
     * Handles message 1, sent from onResume and from loadCreatorDetail's posted runnable, to check
     * whether the group creator has changed since the last check. It holds the activity through a
     * WeakReference, so a queued message does not keep a destroyed activity reachable.
     */
    private static class MemberInfoHandler extends Handler {

        private final WeakReference<GroupManagementActivity> activityRef;

        private MemberInfoHandler(GroupManagementActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            GroupManagementActivity activity = activityRef.get();
            // Returns when the activity has been collected or no creator profile has loaded yet,
            // so a message 1 sent before loadCreatorDetail finishes does nothing.
            if (activity == null || activity.creatorDetail == null) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    List<RoleSchoolInfo> nowRoleSchoolList = activity.creatorDetail.nowRoleSchoolList;
                    // Buckets the creator's school ids by role: roleId 100 and 102 go under their
                    // own keys and any other roleId goes under 1000. Example: entries (roleId 100,
                    // school 7) and (roleId 5, school 9) give 100→{7}, 102→{} and 1000→{9}.
                    SparseArray<Set<Long>> schoolRoleSet = new SparseArray<>();
                    schoolRoleSet.put(102, new HashSet<Long>());
                    schoolRoleSet.put(100, new HashSet<Long>());
                    schoolRoleSet.put(1000, new HashSet<Long>());

                    if (nowRoleSchoolList != null) {
                        for (RoleSchoolInfo sr : nowRoleSchoolList) {
                            long schoolId = sr.schoolId;
                            if (sr.roleId == 100) {
                                // All three keys are put just above, so each indexOfKey check
                                // passes and get never returns null here.
                                if (schoolRoleSet.indexOfKey(100) >= 0) {
                                    schoolRoleSet.get(100).add(schoolId);
                                }
                            } else if (sr.roleId == 102) {
                                if (schoolRoleSet.indexOfKey(102) >= 0) {
                                    schoolRoleSet.get(102).add(schoolId);
                                }
                            } else {
                                if (schoolRoleSet.indexOfKey(1000) >= 0) {
                                    schoolRoleSet.get(1000).add(schoolId);
                                }
                            }
                        }
                    }
                    // Counts as a change only when an earlier profile exists and its userId
                    // differs; the first load seeds previousCreatorDetail with the same object, so
                    // it never triggers the dialog.
                    boolean isGroupOwnerChange = false;
                    if (activity.previousCreatorDetail != null && activity.previousCreatorDetail.userId != activity.creatorDetail.userId) {
                        isGroupOwnerChange = true;
                    }
                    Debugger.d(TAG, "GroupOwner is change,isGroupOwnerChange:" + isGroupOwnerChange);

                    // The dialog needs all three conditions: the whitelist check fails, the new
                    // creator has no school under key 1000, and the owner changed. Its OK button
                    // finishes the activity.
                    if (!IMMessageManager.getInstance().checkPermissionWhiteList() && schoolRoleSet.get(1000).isEmpty() && isGroupOwnerChange) {
                        activity.showKickedDialog(activity.getString(R.string.group_of_owner_changed_and_not_look_group_data));
                    }

                    // Stores the current creator so the next message 1 compares against it; a
                    // repeat from onResume with the same creator then sees no change and shows
                    // nothing.
                    activity.previousCreatorDetail = activity.creatorDetail;
                    break;
                }
            }
        }
    }

    private static final String TAG = "GroupManagementActivity";

    private TextView noGroupOwnerView;
    private RelativeLayout baseInfoLayout;
    private SimpleDraweeView avatarView;
    private TextView groupNameView;
    private ImageView qrCodeView;
    private ImageView groupInfoArrow;
    private LinearLayout afficheContainer;
    private LeftLabelCenterLabelRightImageItem afficheItem;
    private View afficheDivider;
    private TextView afficheView;
    private LeftLabelCenterLabelRightImageItem memberItem;
    private GridView memberGridView;
    private GroupManageAdapter memberAdapter;
    private LeftLabelCenterLabelRightImageItem managementGroupItem;
    private CheckBox noDisturbCheckBox;
    private CheckBox topMessageCheckBox;
    private Button quitButton;
    private TextView orgDeletePointView;

    private GroupManagerViewModel viewModel;
    /**
     * Creator profile of the current group, written only on the main thread by loadCreatorDetail's
     * posted runnable and read by MemberInfoHandler.
     */
    private UserDetail creatorDetail;
    /**
     * Creator profile from the previous check; null until the first successful load, which sets it
     * to the same object as creatorDetail.
     */
    private UserDetail previousCreatorDetail;
    private MemberInfoHandler handler;
    /**
     * Binds the pin-to-top checkbox to stored settings; initData gives it the UserSettings store
     * and updateNoDisturbState binds the checkbox for sessionKey.
     */
    private CheckBoxStoreBinder stateHolder = new CheckBoxStoreBinder();
    /**
     * SessionKeyBuilder splits this key into exactly two parts: the first is parsed as the int
     * session type and the second as the long peer id.
     */
    private String sessionKey;
    /**
     * Latest session entity, set by the session LiveData observer and refreshed from
     * IMSessionManager after member changes; null until the first non-null update arrives. It
     * holds a ContactEntity for type 1 and a GroupEntity for type 2.
     */
    private SessionEntity groupEntity;
    /**
     * Keeps showKickedDialog from stacking dialogs; set when one is shown and cleared when it is
     * dismissed.
     */
    private boolean dialogShowing = false;
    /**
     * Server text from the delete notification for this group; checkGroupStatus shows it instead
     * of the default deleted message when present.
     */
    private String deleteNotice;
    private String platformDeleteName;
    /**
     * Set together with platformDeleteName when the platform deletes this group; checkGroupStatus
     * then skips its own dialog, and onRestart closes the screen if the event came while paused.
     */
    private boolean deletedByPlatform = false;
    private PopupWindow groupNumberPopup;
    /**
     * True between onResume and onPause; decides whether a platform deletion closes the screen
     * right away or on the next onRestart.
     */
    private boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus treats registering the same subscriber twice as an error, so the check keeps a
        // repeated onCreate path from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sessionKey = getIntent().getStringExtra("chat_session_key");
        // A saved key overrides the intent extra, so a recreated activity keeps the session it was
        // showing.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chat_session_key")) {
                sessionKey = savedInstanceState.getString("chat_session_key");
            }
        }

        // The provider returns the same view model instance for this activity across configuration
        // changes, so loaded data is reused.
        viewModel = ViewModelProviders.of(this).get(GroupManagerViewModel.class);
        // Created on the main thread, so the handler runs on the main looper and the worker thread
        // in loadCreatorDetail can post results through it.
        handler = new MemberInfoHandler(this);

        initViews();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_manage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Completes a platform deletion that arrived while the screen was not resumed: shows the
        // toast with the group name and closes.
        if (deletedByPlatform && !TextUtils.isEmpty(platformDeleteName)) {
            ToastUtils.makeText(this, String.format(getString(R.string.group_delete_for_platform), platformDeleteName), Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Retries the large-group tip once the window has focus, since the anchor view is then
        // attached and a popup can be shown against it.
        if (hasFocus) {
            showGroupNumberTip();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Re-checks deletion and membership on every return to the screen; checkGroupStatus
        // returns early for a null or non-group entity.
        checkGroupStatus(groupEntity);
        // Reruns the owner-change check with the cached creator profile; no new profile is fetched
        // here.
        if (creatorDetail != null) {
            handler.sendEmptyMessage(1);
        }
    }

    private void initViews() {
        noGroupOwnerView = (TextView) findViewById(R.id.tv_no_group_owner);
        Drawable arrowIcon = getResources().getDrawable(R.drawable.tt_default_arrow);
        // Width left for the group name: screen width minus 166dp minus the arrow icon. Example: a
        // 1080px screen at density 3 with a 24px arrow gives 1080 − 498 − 24 = 558px.
        int maxWidth = DensityUtils.getScreenWidth(getApplicationContext()) - DensityUtils.dp2px(getApplicationContext(), 166.0F) - arrowIcon
                .getIntrinsicWidth();
        baseInfoLayout = (RelativeLayout) findViewById(R.id.rl_group_base_info);
        avatarView = (SimpleDraweeView) findViewById(R.id.sd_group_avatar);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        groupNameView.setMaxWidth(maxWidth);
        groupInfoArrow = (ImageView) findViewById(R.id.iv_group_info_arrow);
        qrCodeView = (ImageView) findViewById(R.id.iv_group_qrcode);
        qrCodeView.setOnClickListener(this);
        afficheContainer = (LinearLayout) findViewById(R.id.ll_group_affiche_container);
        afficheItem = (LeftLabelCenterLabelRightImageItem) findViewById(R.id.group_affiche);
        afficheItem.setLabel(R.string.group_of_announcement);
        afficheItem.setImageResoure(R.drawable.tt_default_arrow);
        afficheItem.setOnClickListener(this);
        afficheDivider = (View) findViewById(R.id.v_group_affiche_divider);
        afficheView = (TextView) findViewById(R.id.tv_group_affihe);
        memberItem = (LeftLabelCenterLabelRightImageItem) findViewById(R.id.ll_group_member);
        memberGridView = (GridView) findViewById(R.id.group_manager_grid);
        memberItem.setOnClickListener(this);
        memberItem.setImageResoure(R.drawable.tt_default_arrow);
        memberItem.setLabel(R.string.group_of_members);
        // A transparent selector stops the grid from drawing a highlight behind pressed member
        // cells.
        memberGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        managementGroupItem = (LeftLabelCenterLabelRightImageItem) findViewById(R.id.management_group);
        managementGroupItem.setLabel(R.string.group_manager_group);
        managementGroupItem.setImageResoure(R.drawable.tt_default_arrow);
        managementGroupItem.setOnClickListener(this);
        LeftLabelRightImageItem chatRecordQueryItem = (LeftLabelRightImageItem) findViewById(R.id.group_chat_record_query);
        chatRecordQueryItem.setLabel(R.string.group_of_chat_record_query);
        chatRecordQueryItem.setImageResoure(R.drawable.tt_default_arrow);
        chatRecordQueryItem.setOnClickListener(this);
        noDisturbCheckBox = (CheckBox) findViewById(R.id.NotificationNoDisturbCheckbox);
        topMessageCheckBox = (CheckBox) findViewById(R.id.NotificationTopMessageCheckbox);
        quitButton = (Button) findViewById(R.id.bt_del_quit);
        quitButton.setOnClickListener(this);
        orgDeletePointView = (TextView) findViewById(R.id.tv_group_org_delete_point);
        // Starts hidden; bindGroupDetail shows it only for organization or department groups.
        orgDeletePointView.setVisibility(View.GONE);
        setupToolbar();
    }

    private void initData() {
        // An empty or whitespace-only key cannot be parsed, so the screen closes before any data
        // is loaded.
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(sessionKey.trim())) {
            finish();
            return;
        }

        String[] sessionKeys = SessionKeyBuilder.splitSessionKey(sessionKey);

        // Any key that does not split into exactly type and peer id closes the screen.
        if (sessionKeys.length != 2) {
            finish();
            return;
        }
        int sessionType;
        try {
            sessionType = Integer.parseInt(sessionKeys[0]);
            // Switches UserSettings to the logged-in user before handing it to stateHolder, so the
            // pin toggle reads and writes that user's settings.
            UserSettings.getInstance().init(this.getApplicationContext());
            UserSettings.getInstance().switchUser(IMLoginManager.getInstance().getPeerId());
            UserSettings userSettings = UserSettings.getInstance();
            stateHolder.setDataStore(userSettings);

            // The adapter is created once; setMode updates its mode when initData runs again with
            // an existing adapter.
            if (memberAdapter == null) {
                memberAdapter = new GroupManageAdapter(this, sessionType, this);
            }
            memberAdapter.setMode(sessionType);

        } catch (NumberFormatException e) {
            ToastUtils.makeText(this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        memberGridView.setAdapter(memberAdapter);
        // Empties the grid before the observers attach, so no members from an earlier load are
        // shown while new data is fetched.
        memberAdapter.clearMembers();
        Observer<SessionEntity> sessionEntityObserver = new Observer<SessionEntity>() {
            @Override
            public void onChanged(@Nullable SessionEntity sessionEntity) {
                if (!isActivityAlive()) {
                    return;
                }
                // A null entity means the key resolved to no session, so there is nothing to show
                // and the screen closes.
                if (sessionEntity == null) {
                    finish();
                    return;
                }
                groupEntity = sessionEntity;
                // Type 1 (one-to-one) hides every group section and lays out a five-column grid
                // fed by setContact; type 2 (group) binds details, checks status, loads the
                // creator and may show the tip. Other types only reach updateNoDisturbState.
                switch (groupEntity.getType()) {
                    case 1:
                        noGroupOwnerView.setVisibility(View.GONE);
                        baseInfoLayout.setVisibility(View.GONE);
                        afficheContainer.setVisibility(View.GONE);
                        memberItem.setVisibility(View.GONE);
                        managementGroupItem.setVisibility(View.GONE);
                        quitButton.setVisibility(View.GONE);
                        setToolbarTitle(getString(R.string.chat_detail), false);
                        // Margins and spacing come from dimension resources so the one-to-one grid
                        // lines up with the avatar layout.
                        LinearLayout.LayoutParams memberGridContainerParams = (LinearLayout.LayoutParams) memberGridView.getLayoutParams();
                        memberGridContainerParams.leftMargin = getResources()
                                .getDimensionPixelSize(R.dimen.common_vertical_margin);
                        memberGridContainerParams.rightMargin = getResources()
                                .getDimensionPixelSize(R.dimen.common_vertical_margin);
                        memberGridContainerParams.topMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chat_user_avatar_vertical);
                        memberGridContainerParams.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.chat_user_avatar_vertical);
                        memberGridView.setLayoutParams(memberGridContainerParams);
                        memberGridView.setHorizontalSpacing(getResources()
                                .getDimensionPixelSize(R.dimen.chat_user_horizontal_spacing));
                        memberGridView.setNumColumns(5);
                        View memberGridLayout = findViewById(R.id.ll_group_member_container);
                        // The member container's layout params, with the top margin set to 0, are
                        // applied to the announcement container.
                        LinearLayout.LayoutParams containerLp = (LinearLayout.LayoutParams) memberGridLayout.getLayoutParams();
                        containerLp.topMargin = 0;
                        View afficheLayout = findViewById(R.id.ll_group_affiche_container);
                        afficheLayout.setLayoutParams(containerLp);
                        // Relies on type 1 entities being ContactEntity instances; the adapter
                        // shows this one contact.
                        memberAdapter.setContact((ContactEntity) groupEntity);
                        memberAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        GroupEntity mGroup = (GroupEntity) groupEntity;
                        bindGroupDetail(mGroup);
                        checkGroupStatus(groupEntity);
                        loadCreatorDetail(groupEntity);
                        showGroupNumberTip();
                        break;
                }
                // Runs for every non-null session after groupEntity is assigned, because
                // updateNoDisturbState reads groupEntity.
                updateNoDisturbState();
            }
        };
        viewModel.getGroupLiveData().observe(this, sessionEntityObserver);

        // Receives a pair whose first value is passed as the last argument of setGroupData and
        // whose second value is the member list, each member paired with its contact.
        Observer<Pair<Boolean, List<Pair<GroupMemberEntity, ContactEntity>>>> showGridMemberObserver = new Observer<Pair<Boolean, List<Pair<GroupMemberEntity, ContactEntity>>>>() {
            @Override
            public void onChanged(@Nullable Pair<Boolean, List<Pair<GroupMemberEntity, ContactEntity>>> booleanListPair) {
                if (!isActivityAlive()) {
                    return;
                }
                if (booleanListPair == null) {
                    return;
                }

                // Member updates are ignored until a group session has been bound; the one-to-one
                // grid is fed only by setContact.
                if (groupEntity == null || groupEntity.getType() != 2) {
                    return;
                }
                GroupEntity mGroup = (GroupEntity) groupEntity;
                // True when any member's department differs from the group's. Example: group
                // department 5 with members in 5, 5 and 8 sets it at the third member and stops
                // the loop.
                boolean isContainOtherDptPerson = false;
                List<GroupMemberEntity> list = mGroup.getMemberList();
                if (list != null) {
                    for (GroupMemberEntity mmb:list) {
                        if (mmb.getDptId() != mGroup.getGroupDptId()) {
                            isContainOtherDptPerson = true;
                            break;
                        }
                    }
                }

                Debugger.d(TAG, "group member isContainOtherDptPerson:" + isContainOtherDptPerson + ";showGridGroupMember size:"
                        + (booleanListPair.second == null ? "-1" : booleanListPair.second.size()));

                // Sets the role state before the data so the adapter has organization, department
                // and mixed-department flags when it renders.
                memberAdapter.setRoleState(mGroup.getGroupOrgId(), mGroup.getGroupDptId(), isContainOtherDptPerson);
                memberAdapter.setGroupData(mGroup, booleanListPair.second, mGroup.getCreatorId(), booleanListPair.first);
            }
        };
        viewModel.getMemberLiveData().observe(this, showGridMemberObserver);

        viewModel.loadGroups(sessionKey);
    }

    /**
     * 群chang需要更新管理入口
     *
     * @param groupId 要更新的群id
     */
    private void updateManageEntry(long groupId) {
        // Reads the group from GroupManager by id instead of using the caller's entity, then shows
        // the entry only when isGroupManager approves the logged-in user.
        GroupEntity mGroup = GroupManager.getInstance().getGroup(groupId);
        if (IMLoginManager.getInstance().isGroupManager(mGroup)) {
            managementGroupItem.setVisibility(View.VISIBLE);
        } else {
            managementGroupItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sd_group_avatar: { // 点击群头像，查看大头像
                Intent intent = new Intent(this, GroupHeadImagePreviewActivity.class);
                // Request code 3 is matched in onActivityResult, which applies the new avatar
                // returned by the preview screen.
                intent.putExtra("DATA", groupEntity.getPeerId());
                startActivityForResult(intent, 3);
            }
            break;
            case R.id.tv_group_name:
                // 点击去修改群名称界面
                ChatUiHelper.openGroupInfoAbout(this, groupEntity.getPeerId(), 2);
                break;
            case R.id.iv_group_qrcode:
                // The QR code is opened only for group sessions.
                if (groupEntity != null && groupEntity.getType() == 2) {
                    ChatUiHelper.openGroupQrCode(this, groupEntity.getPeerId());
                }
                break;
            case R.id.group_affiche:
                if (groupEntity != null && groupEntity.getType() == 2) {
                    GroupEntity group = (GroupEntity) groupEntity;

                    // 公告为空，且不是群主/管理员
                    if (TextUtils.isEmpty(group.getNoticeContent()) && !IMLoginManager.getInstance().isGroupManager(group)) {
                        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
                        dialog.withTitle(null)
                                .withTitleColor(R.color.color_ff333333)
                                .withDividerColor("#00000000").withMessage(getString(R.string.empty_no_group_notice))
                                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                                .isCancelableOnTouchOutside(false).withDuration(100).withEffect(DialogAnimation.Fadein)
                                .withButton1Text(getString(R.string.tt_ok))
                                .setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        ChatUiHelper.openGroupAffiche(this, groupEntity.getPeerId(), sessionKey);
                    }
                }
                break;
            case R.id.ll_group_member:
                // 进入群成员界面
                if (groupEntity != null) {
                    ChatUiHelper.openGroupInfoAbout(this, groupEntity.getPeerId(), 1);
                }
                break;
            case R.id.management_group:
                // 进入群管理
                if (groupEntity != null) {
                    ChatUiHelper.openGroupManagerMember(this, groupEntity.getPeerId());
                }
                break;
            case R.id.group_chat_record_query:
                if (groupEntity != null) {
                    ChatUiHelper.openGroupChatRecordQuery(this, groupEntity.getSessionKey());
                }
                break;
            case R.id.NotificationNoDisturbCheckbox:
                // CheckBox toggles its state before calling the click listener, so isChecked is
                // already the new value. Checked sends state 1 and unchecked 0; type 1 uses the
                // user service, type 2 the group service, and other types send nothing.
                String[] arr = SessionKeyBuilder.splitSessionKey(sessionKey);
                if (arr.length == 2) {
                    int sessionType = Integer.parseInt(arr[0]);
                    long peerId = Long.parseLong(arr[1]);
                    boolean isShielded = noDisturbCheckBox.isChecked();
                    int state = 0;
                    if (isShielded) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                    if (1 == sessionType) {
                        IMProxy.getInstance().getUserService().sendShieldRequest(peerId, state);
                    } else if (2 == sessionType) {
                        IMProxy.getInstance().getGroupService().updateShieldStatus(peerId, state);
                    }
                }
                break;
            case R.id.bt_del_quit:
                // 删除并退出群
                if (groupEntity == null || groupEntity.getType() != 2) {
                    return;
                }

                GroupEntity group = (GroupEntity) groupEntity;
                List<GroupMemberEntity> list = group.getMemberList();
                // With no member list nothing happens and no statistics event is reported.
                if (list != null) {
                    StatisticsUtils.reportEvent(this, "Leke_GroupDetail_deletequit");
                    long userId = IMLoginManager.getInstance().getPeerId();
                    // 为群主
                    if (userId == group.getCreatorId()) {
                        if (list.size() > 1) {
                            // 转让群主工作
                            ChatUiHelper.openGroupDeleteGroup(this, group);
                        } else {
                            showDeleteOnlyMemberDialog();
                        }
                    } else {
                        showQuitGroupDialog();
                    }
                }
                break;
            case R.id.grouper_change:
                ChatUiHelper.openGroupInfoAbout(this, groupEntity.getPeerId(), 3);
                break;
        }
    }

    // 如果是创建者且不是组织架构群组才可以编辑群组名和头像信息，如果不是，则不显示编辑功能
    private void bindGroupDetail(GroupEntity group) {
        // Rebinds the whole group section from the entity; it is called on every session update
        // and after each member change.
        long loginId = IMLoginManager.getInstance().getPeerId();
        int memberCount = group.getMemberList() == null ? 0 : group.getMemberList().size();
        // The title carries the member count, 0 when the member list is null.
        setToolbarTitle(getString(R.string.group_of_data, memberCount), false);

        List<Long> idList = new ArrayList<>();
        boolean isAdmin = false;
        List<GroupMemberEntity> mmbList = group.getMemberList();
        if (mmbList != null) {
            // isAdmin is set when the logged-in user's member entry has groupRole 2; idList
            // collects every member id for the owner check below.
            for (GroupMemberEntity mmb : mmbList) {
                if (loginId == mmb.getPeerId() && mmb.getGroupRole() == 2) {
                    isAdmin = true;
                }

                idList.add(mmb.getPeerId());
            }
        }

        // 根据群的公告信息显示不同状态
        if (TextUtils.isEmpty(group.getNoticeContent())) {
            // 区分管理员/群主/普通成员
            if (group.getCreatorId() != loginId && !isAdmin) {
                afficheItem.setCenterLabel(getString(R.string.common_nothing));
                afficheItem.setImageNextVisible(View.GONE);
            } else {
                afficheItem.setCenterLabel(getString(R.string.common_go_setting));
                afficheItem.setImageNextVisible(View.VISIBLE);
            }
            afficheDivider.setVisibility(View.GONE);
            afficheView.setVisibility(View.GONE);
        } else {
            afficheItem.setCenterLabel("");
            afficheDivider.setVisibility(View.VISIBLE);
            afficheView.setVisibility(View.VISIBLE);
            afficheView.setText(group.getNoticeContent());
            afficheItem.setImageNextVisible(View.VISIBLE);
        }

        // When the creator is not in the member list, the no-owner banner is shown and given
        // focus.
        if (idList.contains(group.getCreatorId())) {
            noGroupOwnerView.setVisibility(View.GONE);
        } else {
            noGroupOwnerView.setVisibility(View.VISIBLE);
            noGroupOwnerView.setFocusable(true);
            noGroupOwnerView.setFocusableInTouchMode(true);
            noGroupOwnerView.requestFocus();
        }

        FrescoUtils.setPlaceholderImage(this, avatarView, group.getAvatar(), R.drawable.ic_group_default);
        memberItem.setCenterLabel((group.getMemberList() == null ? 0 : group.getMemberList().size()) + "人");
        baseInfoLayout.setVisibility(View.VISIBLE);
        groupNameView.setText(group.getMainName());

        // 普通群，创建者
        if (group.getCreatorId() == loginId && group.getGroupDptId() == 0 && group.getGroupOrgId() == 0) {
            Drawable rightDrawable = getResources().getDrawable(R.drawable.edit_selector);
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            groupNameView.setCompoundDrawables(null, null, rightDrawable, null);
            groupNameView.setVisibility(View.VISIBLE);
            groupNameView.setEnabled(true);
            groupNameView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        } else {
            // 组织群组,部门群组
            groupNameView.setVisibility(View.VISIBLE);
            groupNameView.setEnabled(false);
            groupNameView.setOnClickListener(null);
            // In organization or department groups the name is never editable, but the creator can
            // still open the avatar preview.
            if (group.getCreatorId() != loginId) {
                // 不是群主
                avatarView.setOnClickListener(null);
            } else {
                avatarView.setOnClickListener(this);
            }
            groupNameView.setCompoundDrawables(null, null, null, null);
        }

        updateManageEntry(group.getPeerId());

        // 在群里的数据，退出按钮显示
        quitButton.setVisibility(View.GONE);
        if (group.getMemberList() != null) {
            boolean isOtherDpt = false;
            for (GroupMemberEntity e : group.getMemberList()) {
                if (loginId == e.getPeerId()) {
                    // True only when the group has an organization id and the user's department
                    // differs from the group's. Example: org 3 and group department 5, user in
                    // department 8 → true; user in department 5 → false; org 0 → false.
                    isOtherDpt = (group.getGroupOrgId() == 0 || e.getDptId() == group.getGroupDptId()) ? false : true;
                    quitButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
            Debugger.d(TAG, "showGroupView,isOtherDpt:" + isOtherDpt);
            // For organization or department groups the arrow and QR code are hidden, quitting is
            // enabled only for members from another department, and the organization hint is
            // shown. This method does not make those views visible again for ordinary groups.
            if (group.getGroupOrgId() != 0 || group.getGroupDptId() != 0) {
                groupInfoArrow.setVisibility(View.GONE);
                qrCodeView.setVisibility(View.GONE);
                if (isOtherDpt) {
                    quitButton.setEnabled(true);
                } else {
                    quitButton.setEnabled(false);
                }
                orgDeletePointView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so views can be updated directly.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getResult()) {
            case GROUP_MEMBER_CHANGE_FAIL:
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                // The failure toast is shown only when the screen is active.
                if (isActive()) {
                    ToastUtils.makeText(this, getString(R.string.change_temp_group_failed), Toast.LENGTH_SHORT).show();
                }
                return;
            // A successful change is patched into the grid by handleMemberChange instead of
            // reloading the group.
            case GROUP_MEMBER_CHANGE_SUCCESS:
                handleMemberChange(event);
                return;
            // Admin changes and info updates reload through the view model, which fires both
            // LiveData observers again and rebinds the screen.
            case GROUP_DELETE_ADMIN_SUCCESS:
            case GROUP_ADD_ADMIN_SUCCESS:
            case GROUP_INFO_UPDATED:
                viewModel.loadGroups(sessionKey);
                break;
            case GROUP_INFO_REMOVE:
                // Closes only when the removed group is the one on screen.
                if (groupEntity != null && groupEntity.getType() == 2 && groupEntity.getPeerId() == event.getGroupId()) {
                    finish();
                }
                break;
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above MainActivity when it is
            // already in the task, which removes this screen after the group is deleted.
            case GROUP_DELETE_GROUP_OK: {
                Intent mIntent = new Intent(this, MainActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                ToastUtils.makeText(this, getText(R.string.group_manager_delete_success), Toast.LENGTH_SHORT).show();
                StatisticsUtils.reportEvent(this, "Leke_GroupDetail_delete_success");
            }
            break;

            case GROUP_DELETE_GROUP_FAIL:
            case GROUP_DELETE_GROUP_TIMEOUT: {
                ToastUtils.makeText(this, getText(R.string.group_manager_delete_failed), Toast.LENGTH_SHORT).show();
            }
            break;
            case GROUP_DELETE_GROUP_NOTIFY:
                if (groupEntity != null && event.getGroupId() == groupEntity.getPeerId()) {
                    // Keeps the delete message for this group so the next checkGroupStatus shows
                    // it instead of the default text.
                    deleteNotice = event.getMessage();
                }
                break;
            case GROUP_DELETE_GROUP_NOTIFY_FROM_PLATFORM: {
                String deletedName = event.getGroup().getMainName();
                // Matches by session key and ignores events with an empty name. If the screen is
                // resumed it closes now; otherwise onRestart does it later.
                if (this.sessionKey.equals(event.getGroup().getSessionKey()) && !TextUtils.isEmpty(deletedName)) {
                    platformDeleteName = deletedName;
                    deletedByPlatform = true;
                    if (this.resumed) {
                        ToastUtils.makeText(this, String.format(getString(R.string.group_delete_for_platform), platformDeleteName),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * A friend profile change can alter member names or avatars, so the group is reloaded.
     */
    public void onEventMainThread(FriendEvent event) {
        switch (event.action) {
            case FRIEND_INFO_UPDATE:
                viewModel.loadGroups(sessionKey);
                break;

            default:
                break;
        }
    }

    private void handleMemberChange(GroupEvent event) {
        // Ignores events for other groups; groupEntity is read without a null check, so it must
        // already be bound.
        if (event.getGroup().getPeerId() == groupEntity.getPeerId()) {
            List<Long> changeList = event.getMemberIds();
            if (changeList != null && changeList.size() > 0) {
                switch (event.getState()) {
                    // State 0 adds members and state 1 removes them. Ids with no cached contact
                    // are skipped on add, and the member entity in a pair may be null if
                    // GroupManager has no record.
                    case 0:
                        List<Pair<GroupMemberEntity, ContactEntity>> addList = new ArrayList<>();
                        for (Long itemId : changeList) {
                            ContactEntity contact = IMContactManager.getInstance().getUser(itemId);
                            GroupMemberEntity mmb = GroupManager.getInstance().getGroupMember(groupEntity.getPeerId(), itemId);
                            if (contact != null) {
                                addList.add(new Pair<>(mmb, contact));
                            }
                        }
                        memberAdapter.addMembers(addList);
                        break;
                    case 1:
                        for (Long itemId : changeList) {
                            memberAdapter.removeMember(itemId);
                        }
                        // Tells the user when their own id is among the removed members.
                        if (changeList.contains(IMLoginManager.getInstance().getPeerId())) {
                            ToastUtils.makeText(this, getString(R.string.group_info_exit_group_of_me), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

                //更新本地群实体
                groupEntity = IMSessionManager.getInstance().findPeerEntity(sessionKey);
                if (groupEntity != null) {
                    switch (groupEntity.getType()) {
                        case 2:
                            bindGroupDetail((GroupEntity) groupEntity);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Type 1 reads the mute state from IMSessionManager and type 2 from the group's shieldStatus,
     * where 1 means muted. setChecked does not fire the click listener, so restoring the state
     * sends no request.
     */
    private void updateNoDisturbState() {
        boolean isShield = false;
        switch (groupEntity.getType()) {
            case 1:
                isShield = IMSessionManager.getInstance().isShielded(sessionKey);
                break;
            case 2:
                GroupEntity groupEntity = (GroupEntity) this.groupEntity;
                if (groupEntity.getShieldStatus() == 1) {
                    isShield = true;
                } else {
                    isShield = false;
                }
                break;
        }
        noDisturbCheckBox.setChecked(isShield);
        noDisturbCheckBox.setOnClickListener(this);
        // Binds the pin toggle for this session after the mute toggle is restored.
        stateHolder.bindCheckBox(topMessageCheckBox, sessionKey);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the key so onCreate can restore the same session after recreation.
        if (!TextUtils.isEmpty(sessionKey)) {
            outState.putString("chat_session_key", sessionKey);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so events stop reaching a destroyed activity, then dismisses the tip so its
        // window does not outlive the activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (groupNumberPopup != null && groupNumberPopup.isShowing()) {
            groupNumberPopup.dismiss();
        }
    }

    @Override
    public void onMemberClick(long uid) {
        // Does nothing before a session is bound; one-to-one sessions open the contact with group
        // id −1.
        if (groupEntity != null) {
            if (groupEntity.getType() != 2) {
                ChatUiHelper.openContactInfo(this, uid, -1L);
            } else {
                GroupEntity group = (GroupEntity) groupEntity;
                if (group.getMemberList() != null) {
                    long groupId = -1L;
                    // The group id is passed only when the logged-in user is a member of the
                    // group; otherwise −1 is passed.
                    for (GroupMemberEntity mmb : group.getMemberList()) {
                        if (IMLoginManager.getInstance().getPeerId() == mmb.getPeerId()) {
                            groupId = group.getPeerId();
                            break;
                        }
                    }
                    ChatUiHelper.openContactInfo(this, uid, groupId);
                } else {
                    ChatUiHelper.openContactInfo(this, uid, -1L);
                }
            }
        }
    }

    @Override
    public void onAddClick() {
        if (groupEntity != null) {
            // Department groups add people through OrgContactActivity in organization mode; all
            // other sessions use the group member picker.
            if (groupEntity instanceof GroupEntity && ((GroupEntity) groupEntity).getGroupDptId() != 0) {

                Intent intent = new Intent(this, OrgContactActivity.class);
                intent.putExtra("pageType", 0);// 0 ,代表跳转到 添加人界面
                intent.putExtra("isOrg", true);
                intent.putExtra("chat_session_key", groupEntity.getSessionKey());
                startActivity(intent);
            } else {
                ChatUiHelper.goToGroupMemberSelect(this, groupEntity.getSessionKey());
            }
        }
    }

    @Override
    public void onRemoveClick() {
        // Removal has no separate screen here; it opens the same member view as the member entry,
        // mode 1.
        if (groupEntity != null && groupEntity.getType() == 2) {
            ChatUiHelper.openGroupInfoAbout(this, groupEntity.getPeerId(), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // Request 3 comes from the avatar preview. An empty URL or a missing group id
                // (default −1) changes nothing; otherwise the in-memory group, the database and
                // the visible avatar are updated.
                if (resultCode == RESULT_OK) {
                    String url = data.getStringExtra("input_url");
                    if (!TextUtils.isEmpty(url)) {
                        long groupId = data.getLongExtra("input_group_id", -1);
                        if (groupId != -1) {
                            GroupEntity group = GroupManager.getInstance().getGroup(groupId);
                            group.setAvatar(url);
                            DatabaseManager.getInstance().updateGroupAvatar(groupId, url);
                            FrescoUtils.setPlaceholderImage(this, avatarView, url, R.drawable.ic_group_default);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a blocking dialog when the group has been deleted or the logged-in user is no longer a
     * member; its OK button closes the screen.
     */
    private void checkGroupStatus(SessionEntity chatObject) {
        if (chatObject == null || chatObject.getType() != 2) {
            return;
        }
        int kickout = 0;
        GroupEntity group = (GroupEntity) chatObject;
        if (group.getGroupStatus() == 1) {
            // 群已经删除
            if (!deletedByPlatform) {
                if (TextUtils.isEmpty(deleteNotice)) {
                    showKickedDialog(getString(R.string.group_manager_delete_message));
                } else {
                    showKickedDialog(deleteNotice);
                }
            }
        } else {
            List<GroupMemberEntity> members = group.getMemberList();
            // An empty or null member list is treated as not yet loaded, so no kick dialog is
            // shown.
            if (members == null || members.isEmpty()) {
                return;
            }
            for (GroupMemberEntity mmb : members) {
                if (mmb.getPeerId() == IMLoginManager.getInstance().getPeerId()) {
                    kickout = 1;
                    break;
                }
            }
            // kickout stays 0 only when no member id matches the logged-in user.
            if (kickout == 0) {
                showKickedDialog(getString(R.string.group_of_has_kickout_group));
            }
        }
    }

    /**
     * On a worker thread, reads the creator's profile from a local file when one exists and
     * parses, otherwise fetches it from the server, then posts the result to the main thread and
     * sends message 1.
     */
    private void loadCreatorDetail(SessionEntity chatObject) {
        if (chatObject == null || chatObject.getType() != 2) {
            return;
        }
        final GroupEntity group = (GroupEntity) chatObject;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File localFile = null;
                // Prefers the file path stored on the creator's friend record in the database.
                ContactEntity userEntity = DatabaseManager.getInstance().getFriendByPeerId(group.getCreatorId());
                if (userEntity != null && !TextUtils.isEmpty(userEntity.getLocalPath())) {
                    localFile = new File(userEntity.getLocalPath());
                }
                if (localFile == null) {
                    // Falls back to the app cache subfolder "user"; mkdir creates only that last
                    // folder because the cache directory already exists.
                    File cacheDirectory = new File(getApplication().getCacheDir() + File.separator + "user");
                    if (!cacheDirectory.exists()) {
                        cacheDirectory.mkdir();
                    }
                    // Example: creator id 42 gives the file user_42 in that folder. This method
                    // only reads it.
                    localFile = new File(cacheDirectory, "user_" + group.getCreatorId());
                }
                String json;
                okio.BufferedSource source;
                UserDetail detail = null;
                try {
                    // A cached file, when present, is parsed into detail. The network sync
                    // below runs only if that leaves detail null.
                    if (localFile.exists() && localFile.isFile()) {
                        source = Okio.buffer(Okio.source(localFile));
                        json = source.readUtf8();
                        source.close();
                        detail = JsonParser.fromJson(json, UserDetail.class);
                    }
                    // Runs when no file exists or its JSON parsed to null. Any exception is
                    // printed and leaves detail as it stood.
                    if (detail == null) {
                        UserDetailResponse response = IMContactManager.getInstance().syncUserDetail(group.getCreatorId());
                        if (response != null) {
                            detail = response.userDetail;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted runnable can capture it.
                final UserDetail loadedDetail = detail;
                // Posting to the handler moves the field writes onto the main thread, the same
                // thread MemberInfoHandler reads them on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load keeps the last known creator profile instead of clearing
                        // it.
                        if (loadedDetail != null) {
                            creatorDetail = loadedDetail;
                        }
                        // The first profile also becomes the previous one, so the first check
                        // cannot report an owner change.
                        if (previousCreatorDetail == null) {
                            previousCreatorDetail = creatorDetail;
                        }
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows at most one prompt at a time; its OK button dismisses it and finishes the activity.
     */
    private void showKickedDialog(String tipString) {
        if (!dialogShowing) {
            dialogShowing = true;
            final DialogBuilder builder = new DialogBuilder(GroupManagementActivity.this, R.style.LeTalk_Dialog);
            builder.withTitleColor(R.color.color_ff333333).withTitle(getString(R.string.common_dialog_title_prompt))
                    .withDividerColor("#11000000")
                    .withMessage(tipString).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                    .isCancelableOnTouchOutside(true).withDuration(100).withEffect(DialogAnimation.Fadein)
                    .setButtonDrawable(R.drawable.dialog_only_one_btn_bg)
                    .withButton2Text(getString(R.string.tt_ok)).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    finish();
                }
            }).show();
            // Clearing the flag on dismiss lets a later check show a new dialog.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
            // Applied after show, so the back key cannot cancel the dialog.
            builder.setCancelable(false);
        }
    }

    /**
     * Confirmation for a creator who is the only member. Confirming asks GroupManager to delete
     * the group with the user id, the group id and a display name; the outcome arrives as
     * GROUP_DELETE_GROUP events.
     */
    private void showDeleteOnlyMemberDialog() {
        final DialogBuilder builder = new DialogBuilder(GroupManagementActivity.this, R.style.LeTalk_Dialog);
        builder.withTitle(getString(R.string.group_info_delete_group_title))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#00000000")
                .withMessage(getString(R.string.group_info_delete_group_message_of_only_one)).withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true).withDuration(100).withEffect(DialogAnimation.Fadein)
                .withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long sessionId = groupEntity.getPeerId();
                long userId = IMLoginManager.getInstance().getPeerId();
                ContactUser loginInfo = IMLoginManager.getInstance().getLoginInfo();
                String name = loginInfo.getName();
                // Falls back to the login id when the name is empty.
                if (TextUtils.isEmpty(name)) {
                    name = loginInfo.getLeId();
                }
                GroupManager.getInstance().deleteGroup(userId, sessionId, name);
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Confirmation for a non-creator to leave. Confirming asks GroupManager to remove the
     * logged-in user from the group.
     */
    private void showQuitGroupDialog() {
        final DialogBuilder builder = new DialogBuilder(GroupManagementActivity.this, R.style.LeTalk_Dialog);
        builder.withTitle(getString(R.string.common_dialog_title_prompt))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#00000000")
                .withMessage(getString(R.string.group_info_confirm_delete_and_exit_group)).withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true).withDuration(100).withEffect(DialogAnimation.Fadein)
                .withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long userId = IMLoginManager.getInstance().getPeerId();
                ContactEntity contact = IMContactManager.getInstance().getUser(userId);
                // If the user's own contact is not cached, a bare contact with only the id and an
                // empty real name is built.
                if (contact == null) {
                    contact = new ContactEntity();
                    contact.setPeerId(userId);
                    contact.setRealName("");
                }
                OrgUserInfo info = OaSignRepository.getInstance().getOaUserInfo();
                // When organization info exists with a non-zero org id, its org and department ids
                // are copied onto the contact, narrowed to int.
                if (info != null && info.getOrgId() != 0) {
                    contact.setOrgId((int) info.getOrgId());
                    contact.setDptId((int) info.getDptId());
                }
                GroupManager.getInstance().quitGroup(contact, groupEntity.getPeerId());
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows a one-time tip above the member row to the creator of a group with at least 1000
     * members.
     */
    private void showGroupNumberTip() {
        Debugger.d(TAG, "initGroupNumberPop start");
        // 只在群主可见
        if (groupEntity == null || 2 != groupEntity.getType()) {
            Debugger.d(TAG, "initGroupNumberPop mPeerEntity is null or mPeerEntity is Singe chat");
            return;
        }
        GroupEntity group = (GroupEntity) groupEntity;
        // A null list or fewer than 1000 members returns; 999 returns and exactly 1000 goes on.
        if (group.getMemberList() == null || group.getMemberList().size() < 1000) {
            Debugger.d(TAG, "initGroupNumberPop group member <=1000");
            return;
        }
        if (group.getCreatorId() != IMLoginManager.getInstance().getPeerId()) {
            Debugger.d(TAG, "initGroupNumberPop isn^ot GroupOwner");
            return;
        }
        // Prevents a second popup while one is showing, since this runs from both the session
        // observer and focus changes.
        if (groupNumberPopup != null && groupNumberPopup.isShowing()) {
            return;
        }
        SystemConfig.getInstance().init(getApplicationContext());
        // The shown flag is stored per user under the config key name followed by the user id; for
        // user 42 the key ends in 42. A stored 1 means the tip was already acknowledged.
        boolean hasDisplayed = 1 == SystemConfig.getInstance().getRawInt(
                SystemConfig.SystemConfigKey.GROUP_MEMBER_MAX_POINT.name() +
                        IMLoginManager.getInstance().getPeerId());
        if (hasDisplayed) {
            Debugger.d(TAG, "initGroupNumberPop hasDisplayed");
            return;
        }
        View v = View.inflate(this, R.layout.pop_group_num_point_layout, null);
        v.findViewById(R.id.tv_me_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip's button dismisses it and stores 1 under the same per-user key, so it is
                // not shown again to this user.
                groupNumberPopup.dismiss();
                SystemConfig.getInstance().init(getApplicationContext());
                SystemConfig.getInstance().setRawInt(SystemConfig.SystemConfigKey.GROUP_MEMBER_MAX_POINT.name() +
                        IMLoginManager.getInstance().getPeerId(), 1);
            }
        });


        // Not focusable and not closed by outside touches, so the tip stays until its button is
        // tapped or the activity is destroyed.
        groupNumberPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        int height = getResources().getDimensionPixelSize(R.dimen.dp_px_90);
        groupNumberPopup.setHeight(height);
        groupNumberPopup.setFocusable(false);
        groupNumberPopup.setOutsideTouchable(false);
        // API 19 and later use the showAsDropDown overload with gravity and move the tip up by its
        // height plus 30dp. Example: a 270px height at density 3 gives a y offset of −(270 + 90) =
        // −360px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            groupNumberPopup.showAsDropDown(memberItem, 0, -(height + DensityUtils.dp2px(this, 30.0F)), Gravity.BOTTOM | Gravity.RIGHT);
        } else {
            // Older versions place the tip with showAtLocation using the same offset; any
            // exception is printed and the tip is not shown.
            try {
                groupNumberPopup.showAtLocation(memberItem, Gravity.TOP | Gravity.RIGHT, 0, -(height + DensityUtils.dp2px(this, 30.0F)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
