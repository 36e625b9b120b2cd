/*
 * Offers the group's exit actions: deleting the group or handing it to another member. initViews
 * takes the GroupEntity from the launch intent and finishes at once if it is missing. Otherwise it
 * registers on EventBus and hides the delete button for members outside a department group's
 * department. Deletion goes through a confirmation dialog to GroupManager.deleteGroup, while
 * transfer opens the group info screen. Delete and ownership-change results come back as
 * GroupEvent on the main thread: a successful transfer finishes this screen, and a successful
 * delete returns to MainActivity.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.GroupDeleteGroupBinding;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GroupDeleteGroupActivity extends BaseDataBindingActivity<GroupDeleteGroupBinding> implements View.OnClickListener {
    /**
     * Serialized entity from the launch intent; later methods assume it is non-null, which
     * initViews ensures by finishing first.
     */
    private GroupEntity group;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_delete_group;
    }

    @Override
    protected void onDataLoaded(Bundle arguments) {

    }

    @Override
    protected void onDataError(Bundle arguments) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Up is routed through onBackPressed so both ways out behave the same.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Returning right after finish skips the EventBus registration and toolbar setup, so
        // onDestroy's isRegistered check finds nothing to remove.
        group = (GroupEntity) getLaunchIntent().getSerializableExtra("group_entity");
        if (group == null) {
            finish();
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupToolbar();
        setToolbarTitle(getString(R.string.group_exit_group), false);
        hideDeleteIfOtherDpt();
    }

    /**
     * Besides hiding the button, this wires both buttons' click handlers. It scans the member list
     * for the logged-in user and stops at the first match. Delete is hidden only when the group
     * has a nonzero org id and that member's department id differs from the group's. Example: org
     * id 5, group department 12 and user department 7 give isOtherDpt true; a user missing from
     * the list keeps the button.
     */
    private void hideDeleteIfOtherDpt() {
        binding.btnDeleteGroup.setOnClickListener(this);
        binding.btnTransferGroup.setOnClickListener(this);

        long peerId = IMLoginManager.getInstance().getPeerId();

        boolean isOtherDpt = false;
        List<GroupMemberEntity> list = group.getMemberList();
        for (GroupMemberEntity memberEntity : list) {
            if (peerId == memberEntity.getPeerId()) {
                //部门群中，不属于群所在部门的成员不能删除群
                if (group.getGroupOrgId() != 0 && memberEntity.getDptId() != group.getGroupDptId()) {
                    isOtherDpt = true;
                }
                break;
            }
        }

        Debugger.d("GroupDeleteGroupActivity", "initView,isOtherDpt:" + isOtherDpt);

        if (isOtherDpt) {
            binding.btnDeleteGroup.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete_group:
                showDeleteGroupDialog();
                StatisticsUtils.reportEvent(this, "Leke_GroupDetail_delete");
                break;
            case R.id.btn_transfer_group:
                ChatUiHelper.openGroupInfoAbout(this, group.getPeerId(), 3);
                StatisticsUtils.reportEvent(this, "Leke_GroupDetail_transfer");
                break;
        }
    }


    private void showDeleteGroupDialog() {
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);

        dialog.withTitle(getString(R.string.group_info_delete_group_title))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#00000000")
                .withMessage(getString(R.string.group_info_delete_group_message))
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
                        // The login's name goes with the delete request, falling back to its LeId
                        // when the name is empty; the dialog closes without waiting for a reply.
                        long groupId = group.getPeerId();
                        long loginId = IMLoginManager.getInstance().getPeerId();
                        ContactUser login = IMLoginManager.getInstance().getLoginInfo();
                        String loginName = login.getName();
                        loginName = TextUtils.isEmpty(loginName) ? login.getLeId() : loginName;
                        GroupManager.getInstance().deleteGroup(loginId, groupId, loginName);

                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Results not listed are ignored. Delete failure and timeout share one toast, while transfer
     * failure and timeout prefer the event's own message. After a successful delete,
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and closes the activities above
     * it in the task, including this one.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getResult()) {
            case GROUP_DELETE_GROUP_FAIL:
            case GROUP_DELETE_GROUP_TIMEOUT:
                ToastUtils.makeText(this, getText(R.string.group_manager_delete_failed), Toast.LENGTH_SHORT).show();
                break;
            case GROUP_OWNER_CHANGE_OK:
                ToastUtils.makeText(this, getString(R.string.group_manager_transfer_success), Toast.LENGTH_SHORT).show();
                this.finish();
                break;
            case GROUP_OWNER_CHANGE_FAIL:
            case GROUP_OWNER_CHANGE_TIMEOUT:
                ToastUtils.makeText(this, TextUtils.isEmpty(event.getMessage()) ? getString(R.string.group_manager_transfer_fail) : event.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            case GROUP_DELETE_GROUP_OK:
                Intent i = new Intent(this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                ToastUtils.makeText(this, getText(R.string.group_manager_delete_success), Toast.LENGTH_SHORT).show();
                StatisticsUtils.reportEvent(this, "Leke_GroupDetail_delete_success");
                break;

        }

    }
}
