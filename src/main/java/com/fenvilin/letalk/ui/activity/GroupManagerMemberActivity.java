/*
 * Group management screen for one group id. It shows the number of admins and some of their
 * avatars, a join-verification checkbox, a forbid-talk checkbox and, for the creator only, an
 * owner-transfer entry. onCreate reads the id, builds the views, then fills them from the cached
 * GroupEntity held by GroupManager. Checkbox clicks send requests through the IM group service.
 * Results come back as GroupEvents on the main thread: failures flip the checkbox back, and
 * successful admin adds or deletes reload the grid. EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.fenvilin.letalk.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncWork;
import com.fenvilin.letalk.async.ErrorCallback;
import com.fenvilin.letalk.async.ContextTask;
import com.fenvilin.letalk.async.ResultCallback;
import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.GroupMemberGridAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.NoScrollGridView;
import com.fenvilin.letalk.ui.widget.LeftLabelCenterLabelRightImageItem;
import com.fenvilin.letalk.ui.widget.LeftLabelRightImageItem;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 群管理界面<br>
 * 该界面包括三个区域,管理员区,设置区以及群主转让区
 */
public class GroupManagerMemberActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = "GroupManagerMemberActivity";

  /**
   * Admin row: its center label shows the admin count computed in loadMembers, and a click opens
   * the full admin list.
   */
  private LeftLabelCenterLabelRightImageItem adminEntry;

  /**
   * Grid adapter fed by loadMembers with the capped admin list and, for the creator, one trailing
   * empty member entry.
   */
  private GroupMemberGridAdapter memberAdapter;

  private CheckBox forbidTalkCheckBox;

  private LeftLabelRightImageItem ownerChangeEntry;

  private CheckBox verifyCheckBox;

  /**
   * 群ID
   */
  private long peerId;

  @Override protected int getLayoutId() {
    return R.layout.activity_group_manager_member;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Guarded because EventBus throws if the same subscriber is registered twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // {"key_peerid",0}
    peerId = getIntent().getLongExtra("key_peerid", 0L);
    // {"key_peerid",id}
    if (savedInstanceState != null && savedInstanceState.containsKey("key_peerid")) {
      // Saved state wins over the intent extra when both carry the key.
      peerId = savedInstanceState.getLong("key_peerid");
    }
    setupToolbar();

    setToolbarTitle(getString(R.string.group_manager_group), false);

    // initViews must run before the loads below, because they write into the views it looks up.
    initViews();

    loadMembers();

    //获取禁言状态
    refreshForbidTalkState();

    //群主验证状态
    refreshVerifyState();
  }

  private void initViews() {
    adminEntry = findViewById(R.id.ll_group_manager_member);
    adminEntry.setLabel(R.string.group_manager);
    adminEntry.setImageResoure(R.drawable.tt_default_arrow);
    adminEntry.setOnClickListener(this);

    //群成员GridView
    NoScrollGridView managerMemberGridView = findViewById(R.id.group_manager_grid);
    // A transparent selector hides the grid's press highlight.
    managerMemberGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

    //验证方式选择按钮
    verifyCheckBox = findViewById(R.id.checkbox_verify);
    verifyCheckBox.setOnClickListener(this);

    //禁言按钮
    forbidTalkCheckBox = findViewById(R.id.forbid_talk);
    forbidTalkCheckBox.setOnClickListener(this);

    //群主转让
    ownerChangeEntry = findViewById(R.id.grouper_change);
    ownerChangeEntry.setLabel(R.string.group_of_owner_changed);
    ownerChangeEntry.setImageResoure(R.drawable.tt_default_arrow);
    ownerChangeEntry.setOnClickListener(this);

    memberAdapter = new GroupMemberGridAdapter(this);
    managerMemberGridView.setAdapter(memberAdapter);
  }

  /**
   * 初始化显示的群管理员,群主已经过滤<br>
   */
  private void loadMembers() {
    //获取群信息
    final GroupEntity entity = GroupManager.getInstance().getGroup(peerId);

    // Without a cached group nothing is filled in: the owner entry keeps its layout visibility and
    // the grid stays empty.
    if (entity == null) {
      return;
    }

    long loginId = IMLoginManager.getInstance().getPeerId();

    //如果是群主,设置显示群主转让
    if (entity.getCreatorId() == loginId) {
      ownerChangeEntry.setVisibility(View.VISIBLE);
    } else {
      ownerChangeEntry.setVisibility(View.GONE);
    }

    // Type arguments: the parameter is the GroupEntity, and the result is a Pair of (admins to
    // show, total admin count).
    ContextTask<GroupEntity, List<GroupMemberEntity>, Pair<List<GroupMemberEntity>, Integer>> task =
        new ContextTask<>(this);
    task.setWork(new AsyncWork<GroupEntity, List<GroupMemberEntity>, Pair<List<GroupMemberEntity>, Integer>>() {
      @Override public Pair<List<GroupMemberEntity>, Integer> call(
          TaskController<GroupEntity, List<GroupMemberEntity>, Pair<List<GroupMemberEntity>, Integer>> task,
          GroupEntity parameter) {
        Debugger.d(TAG, "initData get list data start");
        List<GroupMemberEntity> resourceData = new ArrayList<>();

        long groupOwnerId = parameter.getCreatorId();
        long loginId = IMLoginManager.getInstance().getPeerId();

        //GridView最大显示个数,群主少一个
        int LIMIT = loginId == groupOwnerId ? 4 : 5;

        //群管理员个数
        int groupAdminCount = 0;

        // Counts every non-creator member with role 2, but adds only the first LIMIT of them, in
        // member-list order.
        for (GroupMemberEntity member : parameter.getMemberList()) {
          //群成员中的非群主并且是管理员的成员
          if (member.getPeerId() != parameter.getCreatorId()) {
            if (member.getGroupRole() == 2) {
              groupAdminCount++;
              if (resourceData.size() < LIMIT) {
                resourceData.add(member);
              }
            }
          }
        }
        return new Pair<>(resourceData, groupAdminCount);
      }
    });
    task.setResultCallback(new ResultCallback<GroupEntity, Pair<List<GroupMemberEntity>, Integer>>() {
      @Override
      public void onResult(int resultType, Pair<List<GroupMemberEntity>, Integer> result,
          GroupEntity parameter) {
        Debugger.d(TAG, "initData get list data success");
        // The work above always builds both parts, so this return matters only if the task
        // delivers a null pair or null parts.
        if (result == null || result.first == null || result.second == null) {
          return;
        }

        //群管理员的个数
        adminEntry.setCenterLabel(
            result.second == 0 ? "\u65e0" : String.valueOf(result.second) + "\u4eba");

        // Re-reads the login id when the result arrives, instead of reusing the one read before
        // the task started.
        if (IMLoginManager.getInstance().getPeerId() == parameter.getCreatorId()) {
          //如果是群主,设置显示群成员的+
          result.first.add(new GroupMemberEntity());
        }

        //result.first前面都是管理员
        memberAdapter.setMembers(result.first, peerId);
      }
    });

    task.setErrorCallback(new ErrorCallback<GroupEntity>() {
      @Override
      public void onError(int resultType, Exception e, GroupEntity parameter) {
        Debugger.e(TAG, "initData get list data fail,e:" + e.getMessage());
      }
    });

    // Runs the work with the cached entity. loadMembers runs again from onEventMainThread after
    // admin changes.
    task.execute(entity);
  }

  /**
   * 刷新禁言状态,利用IMService在创建的时候从后台取取的
   */
  private void refreshForbidTalkState() {
    // Reads the forbidden-id set that GroupManager already holds. No request is made here.
    boolean canTalk = !GroupManager.getInstance().getForbiddenGroupIds().contains(peerId);
    forbidTalkCheckBox.setChecked(canTalk);
  }

  /**
   * 刷新群验证状态,根据群ID获取
   */
  private void refreshVerifyState() {
    GroupEntity entity = GroupManager.getInstance().getGroup(peerId);
    boolean verifyState = false;
    if (entity != null) {
      // Only verify status 1 checks the box. Any other value, or a missing group, leaves it
      // unchecked.
      verifyState = entity.getVerifyStatus() == 1;
    }
    verifyCheckBox.setChecked(verifyState);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    // Home still falls through to super after finish().
    return super.onOptionsItemSelected(item);
  }

  @Override public void onClick(View view) {

    switch (view.getId()) {
      case R.id.ll_group_manager_member:
        Debugger.d(TAG, "on click into admin list activity");
        ChatUiHelper.openGroupAdminList(this, peerId);
        break;
      case R.id.checkbox_verify:
        if (!isOwnerOrAdmin()) {
          ToastUtils.makeText(this, getString(R.string.group_hand_fail_of_no_admin),
              Toast.LENGTH_SHORT).show();
          return;
        }
        // A CheckBox toggles itself before onClick runs, so isChecked is already the newly
        // requested state: 1 for on, 0 for off.
        int verify = verifyCheckBox.isChecked() ? 1 : 0;
        Debugger.d(TAG,
            "on click forbid_talk " + verifyCheckBox.isChecked() + ";start to req addMemberMasterVerify");
        // The outcome arrives later as a GroupEvent. GROUP_OWNER_AUDIT_FAIL flips the box back to
        // its previous state.
        IMProxy.getInstance().getGroupService().addMemberMasterVerify(verify, peerId);
        break;
      case R.id.forbid_talk:
        if (!isOwnerOrAdmin()) {
          ToastUtils.makeText(this, getString(R.string.group_hand_fail_of_no_admin),
              Toast.LENGTH_SHORT).show();
          return;
        }
        long loginId = IMLoginManager.getInstance().getPeerId();
        String token = IMLoginManager.getInstance().getToken();
        // cmd follows the already-toggled state. A later GROUP_MEMBER_CHANGE_FAIL event restores
        // the previous state.
        int cmd = forbidTalkCheckBox.isChecked() ? 1 : 0;
        Debugger.d(TAG,
            "on click forbid_talk " + forbidTalkCheckBox.isChecked() + ";start to req setForbiddenTalk:");
        IMProxy.getInstance().getGroupService().setForbiddenTalk(loginId, peerId, cmd, token);
        StatisticsUtils.reportEvent(GroupManagerMemberActivity.this,
            "Leke_GroupManagement_forbiddenTalk");
        break;
      case R.id.grouper_change:
        Debugger.d(TAG, "on click change group owner");
        //get group info
        GroupEntity groupEntity = GroupManager.getInstance().getGroup(peerId);
        // Ownership is checked again at click time, because the entry's visibility was set only
        // when loadMembers last ran.
        if (groupEntity == null || groupEntity.getCreatorId() != IMLoginManager.getInstance().getPeerId()) {
          ToastUtils.makeText(this, getString(R.string.group_not_owner_of_user), Toast.LENGTH_SHORT)
              .show();
        } else {
          ChatUiHelper.openGroupInfoAbout(this, peerId, 3);
        }
        break;
    }
  }

  /**
   * The method name follows the EventBus convention for main-thread delivery, which lets the
   * handlers below touch the checkboxes.
   */
  public void onEventMainThread(GroupEvent event) {
    switch (event.getResult()) {
      case GROUP_MEMBER_CHANGE_FAIL:
        // When offline, the checkbox is left as it is and only the network toast shows.
        if (checkNetworkAvailable()) {
          if (forbidTalkCheckBox.isChecked()) {
            forbidTalkCheckBox.setChecked(false);
          } else {
            forbidTalkCheckBox.setChecked(true);
          }
          ToastUtils.makeText(this, getString(R.string.chat_operate_fail), Toast.LENGTH_SHORT).show();
          Debugger.d(TAG, "group owner fail");
        }
        break;
      case GROUP_OWNER_AUDIT_FAIL:
        if (checkNetworkAvailable()) {
          if (verifyCheckBox.isChecked()) {
            verifyCheckBox.setChecked(false);
          } else {
            verifyCheckBox.setChecked(true);
          }
          Debugger.d(TAG, "group owner audit fail");
          ToastUtils.makeText(this, getString(R.string.chat_operate_fail), Toast.LENGTH_SHORT).show();
        }
        break;
      case GROUP_OWNER_CHANGE_OK:
        if (checkNetworkAvailable()) {
          // Only an event for this group closes the screen.
          if (event.getGroup() != null && event.getGroup().getPeerId() == peerId) {
            Debugger.d(TAG, "group owner change success");
            finish();
          }
        }
        break;

      case GROUP_DELETE_ADMIN_SUCCESS:
      case GROUP_ADD_ADMIN_SUCCESS:
        Debugger.d(TAG, "group add or delete admin success");
        // Rebuilds the admin grid and count from the updated cached group.
        loadMembers();
        break;
    }
  }

  /**
   * Shows the offline toast itself, so callers only need to branch on the result.
   */
  private boolean checkNetworkAvailable() {
    if (!NetworkUtils.isNetworkAvailable(this)) {
      ToastUtils.makeText(this, getString(R.string.network_can_not_use), Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  private boolean isOwnerOrAdmin() {
    GroupEntity groupEntity = GroupManager.getInstance().getGroup(peerId);

    if (groupEntity == null) {
      Debugger.w(TAG, "no group owner and admin");
      return false;
    }

    long loginId = IMLoginManager.getInstance().getPeerId();
    if (loginId == groupEntity.getCreatorId()) {
      return true;
    }

    // Role 2 marks an admin, the same value loadMembers filters on. An empty member list falls
    // through to false.
    if (groupEntity.getMemberList().size() > 0) {
      for (GroupMemberEntity member : groupEntity.getMemberList()) {
        if (loginId == member.getPeerId() && member.getGroupRole() == 2) {
          Debugger.d(TAG, "user is group owner and admin");
          return true;
        }
      }
    }

    Debugger.w(TAG, "no group owner and admin");
    return false;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Stops GroupEvent delivery to the destroyed activity, matching the guarded register in
    // onCreate.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
}
