/*
 * Shows a group's announcement and lets the group creator or a member with admin role edit,
 * publish or clear it. readArguments resolves the group id from the intent or saved state and
 * looks the group up through GroupManager. It then picks between a read-only view (text, publish
 * time and publisher) and the edit box. The options menu offers an edit or a complete action,
 * depending on permission and the editing flag. Completing runs confirmPublish, then
 * showConfirmDialog, then the view model, whose result lands in handlePublishResult. Group-info
 * update events from EventBus recompute permission into noPermission, which the confirm dialog
 * checks before sending.
 */
package com.fenvilin.letalk.ui.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.GroupAfficheBinding;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.manager.SessionManager;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.viewmodel.GroupAfficheViewModel;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.TimeUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import de.greenrobot.event.EventBus;

public class GroupAfficheActivity extends BaseDataBindingActivity<GroupAfficheBinding> implements ClearEditText.OnTextChangedListener {

    /**
     * Supplies the publisher lookup, the announcement sync and the publish requests.
     */
    private GroupAfficheViewModel viewModel;
    /**
     * Looked up once in readArguments and left null when the id is invalid or unknown;
     * onCreateOptionsMenu then treats the user as having no edit rights.
     */
    private GroupEntity group;
    /**
     * Read from the "chat_session_key" extra; onEventMainThread uses it to fetch a fresh group
     * entity from SessionManager instead of reusing the group field.
     */
    private String sessionKey;
    // 群ID
    private long groupId;
    // 标示是否为编辑状态
    private boolean editing;
    // 修改群公告对话框
    private DialogBuilder publishDialog;
    // 退出修改对话框
    private DialogBuilder exitDialog;

    /**
     * Captured in onPrepareOptionsMenu, so it is null unless the complete menu is inflated. It is
     * disabled while a request is in flight and re-enabled by handlePublishResult or
     * updateOwnerPermission.
     */
    private MenuItem completeMenuItem;

    /**
     * Starts false, so the permission decided when the menu was built holds until a group-info
     * event says otherwise; only updateOwnerPermission changes it.
     */
    private boolean noPermission = false;

    /**
     * Registration is guarded by isRegistered so a repeated call does not register twice;
     * onDestroy undoes it.
     */
    @Override
    protected void initViews() {
        super.initViews();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initToolbar();
        setToolbarTitle(getString(R.string.group_of_announcement), false);
        viewModel = ViewModelProviders.of(this).get(GroupAfficheViewModel.class);
        // Every edit refreshes the word count through onTextChanged.
        binding.etAnnouncement.setOnTextChanged(this);
    }

    @Override
    protected void readArguments(Bundle bundle) {
        loadArguments(getActivityIntent(), bundle);
        // A missing extra leaves groupId at the -1 default of getLongExtra, so it lands here too.
        if (groupId <= 0) {
            showGroupNotExistDialog();
            return;
        }
        group = GroupManager.getInstance().findGroup(groupId);
        if (group == null) {
            showGroupNotExistDialog();
            return;
        }
        // 群公告是否存在
        if (!TextUtils.isEmpty(group.getAnnouncement())) {
            binding.tvAnnouncement.setVisibility(View.VISIBLE);
            binding.etAnnouncement.setVisibility(View.GONE);
            binding.tvAnnouncement.setText(group.getAnnouncement());
            // The edit box is prefilled as well, so switching to edit mode starts from the current
            // text.
            binding.etAnnouncement.setText(group.getAnnouncement());
            if (group.getAnnouncementTime() != null) {
                binding.tvPublishTime.setText(TimeUtils.formatTime(group.getAnnouncementTime().longValue()));
            }
            // A null pair is ignored. A true flag with a contact fills in the publisher and
            // triggers a sync; any other pair shows a dialog that finishes the screen.
            viewModel.getPublisher(group.getAnnouncementPublisherId()).observe(this, pair -> {
                if (pair != null) {
                    if (pair.first && pair.second != null) {
                        ContactEntity entity = pair.second;
                        viewModel.syncAnnouncement(groupId);
                        binding.tvPublisherName.setText(DisplayNameUtils.getDisplayName(entity));
                        AvatarLoader.loadAvatar(this, binding.ivPublisherAvatar, entity.getAvatarUrl(), entity.getGender());
                    } else {
                        // 该用户不存在
                        showUserNotExistDialog();
                    }
                }
            });
        } else {
            // With no announcement the editor is shown at once, and onCreateOptionsMenu will offer
            // the complete action to an owner or admin.
            viewModel.syncAnnouncement(groupId);
            binding.tvAnnouncement.setVisibility(View.GONE);
            binding.etAnnouncement.setVisibility(View.VISIBLE);
            binding.layoutPublishTime.setVisibility(View.GONE);
            binding.layoutPublisher.setVisibility(View.GONE);
            binding.tvWordCount.setVisibility(View.VISIBLE);
            // 设置文字数量
            binding.tvWordCount.setText(buildWordCountText());
        }
        // Runs after both branches, so the creator never sees the publisher row, even when an
        // announcement exists.
        if (group.getCreatorId() == LoginManager.getInstance().getLoginId()) {
            // 群主隐藏群主信息
            binding.layoutPublisher.setVisibility(View.GONE);
        }
    }

    /**
     * Saved state overrides the intent values when its keys are present, so a restored activity
     * keeps the group and session it had.
     */
    private void loadArguments(Intent activityIntent, Bundle activityState) {
        if (activityIntent != null) {
            groupId = activityIntent.getLongExtra("DATA", -1);
            sessionKey = activityIntent.getStringExtra("chat_session_key");
        }
        if (activityState != null) {
            if (activityState.containsKey("DATA")) {
                groupId = activityState.getLong("DATA");
            }
            if (activityState.containsKey("chat_session_key")) {
                sessionKey = activityState.getString("chat_session_key");
            }
        }
    }

    /**
     * Not cancelable by touching outside; the only button finishes the activity and dismisses the
     * dialog.
     */
    private void showUserNotExistDialog() {
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333).withDividerColor("")
                .withMessage(getString(R.string.common_user_not_exist))
                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("").isCancelableOnTouchOutside(false).withDuration(300)
                .withEffect(AnimationType.Slideright).withButton1Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupAfficheActivity.this.finish();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Same blocking pattern as showUserNotExistDialog, used when the id is invalid or GroupManager
     * has no such group.
     */
    private void showGroupNotExistDialog() {
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333).withDividerColor("")
                .withMessage("此群不存在或您不在此群中")
                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("").isCancelableOnTouchOutside(false).withDuration(300)
                .withEffect(AnimationType.Slideright).withButton1Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupAfficheActivity.this.finish();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    protected void onInitComplete(Bundle savedInstanceState) {
    }

    /**
     * Runs after creation and after each invalidateOptionsMenu, so completeMenuItem always tracks
     * the current menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        completeMenuItem = menu.findItem(R.id.menu_complete);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * There are three outcomes: no group or no rights keeps the base menu; an empty announcement
     * or an edit in progress inflates complete; anything else inflates edit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success = true;
        if (group == null || !isOwnerOrAdmin(group)) {
            // 非群主或者群管理不能编辑群公告
            success = super.onCreateOptionsMenu(menu);
        } else {
            if ((TextUtils.isEmpty(group.getAnnouncement()) && isOwnerOrAdmin(group)) || editing) {
                // 完成按钮
                getMenuInflater().inflate(R.menu.menu_complete, menu);
                // Setting the flag here means an owner who opens a group with no announcement is
                // already editing, so back asks before leaving.
                editing = true;
            } else {
                // 群主或管理员可以编辑
                getMenuInflater().inflate(R.menu.menu_edit, menu);
            }
        }
        return success;
    }

    @Override
    protected boolean isHomeEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // While editing, the up button asks for confirmation instead of closing.
            if (editing) {
                // 编辑，按返回会提示是否退出编辑
                showExitDialog();
                return super.onOptionsItemSelected(item);
            } else {
                finish();
            }
        } else if (item.getItemId() == R.id.menu_edit) {
            // 修改，进入编辑状态
            editing = true;
            binding.tvAnnouncement.setVisibility(View.GONE);
            binding.etAnnouncement.setVisibility(View.VISIBLE);
            binding.etAnnouncement.setText(group.getAnnouncement());
            binding.layoutPublishTime.setVisibility(View.GONE);
            // The edit tip is also hidden, which the initial read-only setup never does.
            binding.tvEditTip.setVisibility(View.GONE);
            binding.layoutPublisher.setVisibility(View.GONE);
            binding.tvWordCount.setVisibility(View.VISIBLE);
            binding.tvWordCount.setText(buildWordCountText());
            // Rebuilds the menu; with editing now true, onCreateOptionsMenu inflates complete and
            // onPrepareOptionsMenu captures its item.
            invalidateOptionsMenu();
        } else if (item.getItemId() == R.id.menu_complete) {
            confirmPublish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Editing routes back through the exit confirmation; otherwise back behaves normally.
        if (editing) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Skipped while the publish confirmation is showing, so the two dialogs never stack. Cancel
     * only dismisses, while OK finishes and discards the edit. A new builder is made on each call.
     */
    private void showExitDialog() {
        if (publishDialog == null || !publishDialog.isShowing()) {
            exitDialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
            exitDialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333).withDividerColor("")
                    .withMessage(getString(R.string.group_info_confirm_exit_group_and_content_will_delete))
                    .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("").isCancelableOnTouchOutside(true).withDuration(300)
                    .withEffect(AnimationType.Slideright).withButton1Text(getString(R.string.tt_cancel))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    }).withButton2Text(getString(R.string.tt_ok))
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            GroupAfficheActivity.this.finish();
                        }
                    });
            exitDialog.show();
        }
    }

    /**
     * 确认是否发布群公告
     */
    private void confirmPublish() {
        // 进入此界面时，群公告内容为空，显示未填写群公告
        if (TextUtils.isEmpty(group.getAnnouncement())) {
            // 是否空
            String input = binding.etAnnouncement.getText().toString().trim();
            // Input is trimmed, so whitespace counts as blank. With no prior announcement, blank
            // input only shows a toast, because there is nothing to clear.
            if (TextUtils.isEmpty(input)) {
                ToastUtils.makeText(this, getString(R.string.please_input_entry_announcement_content), Toast.LENGTH_SHORT).show();
            } else {
                // 发布群公告
                showConfirmDialog(getString(R.string.announcement_whether_to_publish_of_group));
            }
            return;
        }
        // 进入此界面时，群公告内容不为空，直接发布将清空群公告
        // 是否空
        String input = binding.etAnnouncement.getText().toString().trim();
        // With an existing announcement, blank input becomes a clear request; for example, "  "
        // after trimming asks to clear.
        if (TextUtils.isEmpty(input)) {
            showConfirmDialog(getString(R.string.announcement_whether_to_clear_of_group_announcement));
        } else {
            // 不为空，发布
            showConfirmDialog(getString(R.string.announcement_whether_to_publish_of_group));
        }
    }

    /**
     * The message also selects the action: on OK it is compared with the clear prompt to pick
     * clear or publish, so the two prompt strings must stay different.
     */
    private void showConfirmDialog(final String message) {
        if (publishDialog == null || !publishDialog.isShowing()) {
            publishDialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
            publishDialog.withTitle((CharSequence) null).withDividerColor("").withTitleColor(R.color.color_ff333333)
                    .withMessage(message).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("")
                    .isCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Slideright)
                    .withButton1Text(getString(R.string.tt_cancel)).setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishDialog.dismiss();
                }
            }).withButton2Text(getString(R.string.tt_ok)).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishDialog.dismiss();
                    if (completeMenuItem != null) {
                        // Blocks repeat submits until handlePublishResult re-enables it. On the
                        // no-permission path it stays disabled until updateOwnerPermission sees
                        // rights again.
                        completeMenuItem.setEnabled(false);
                    }
                    if (noPermission) {
                        ToastUtils.makeText(GroupAfficheActivity.this, R.string.group_info_owner_change_and_no_permissions_push_announcement, Toast.LENGTH_SHORT).show();
                    } else {
                        // The loading indicator is hidden again in handlePublishResult.
                        showLoading();
                        if (getString(R.string.announcement_whether_to_clear_of_group_announcement).equals(message)) {
                            clearAnnouncement();
                        } else {
                            publishAnnouncement();
                        }
                    }
                }
            });
            publishDialog.show();
        }
    }

    /**
     * 发布群公告
     */
    private void publishAnnouncement() {
        // When the result LiveData already has an observer from an earlier attempt, only the
        // request is re-sent, so handlePublishResult is not attached a second time.
        if (viewModel.getPublishResult() != null && viewModel.getPublishResult().hasObservers()) {
            // 已有观察者，只重新发起请求
            viewModel.publishAnnouncement(binding.etAnnouncement.getText().toString().trim());
        } else {
            viewModel.publishAnnouncement(binding.etAnnouncement.getText().toString().trim()).observe(this, pair -> handlePublishResult(pair, false));
        }
    }

    /**
     * 清除群公告
     */
    private void clearAnnouncement() {
        if (viewModel.getPublishResult() != null && viewModel.getPublishResult().hasObservers()) {
            // Sending an empty string as the announcement is how clearing is requested.
            viewModel.publishAnnouncement("");
        } else {
            viewModel.publishAnnouncement("").observe(this, pair -> handlePublishResult(pair, true));
        }
    }

    /**
     * Codes: 0 is success, 1 is failure (the server text is shown, or a generic message when it is
     * empty), 2 is a timeout. Any other code only re-enables the button and hides loading.
     */
    private void handlePublishResult(@Nullable Pair<Integer, String> pair, boolean cleared) {
        if (pair != null) {
            if (completeMenuItem != null) {
                completeMenuItem.setEnabled(true);
            }
            hideLoading();
            if (pair.first == 0) {
                binding.tvAnnouncement.setText(cleared ? "" : binding.etAnnouncement.getText().toString().trim());
                // Asks GroupManager to refresh this group's info before closing, so other screens
                // pick up the new announcement.
                GroupManager.getInstance().updateGroupInfo(group.getPeerId());
                finish();
            } else if (pair.first == 1) {
                ToastUtils.makeText(this, TextUtils.isEmpty(pair.second) ? getString(R.string.announcement_publish_fail_of_group) : pair.second, Toast.LENGTH_SHORT).show();
            } else if (pair.first == 2) {
                ToastUtils.makeText(this, getString(R.string.announcement_publish_overtime_of_group), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_affiche;
    }

    @Override
    public void onTextChanged(View v) {
        binding.tvWordCount.setText(buildWordCountText());
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in initViews.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Under the EventBus onEventMainThread naming rule this runs on the main thread. Only
     * GROUP_INFO_UPDATED events are handled, and the cast assumes the session entity is a group.
     */
    public void onEventMainThread(GroupEvent event) {
        if (event != null && event.getEvent() == GroupEvent.EventType.GROUP_INFO_UPDATED) {
            GroupEntity group = (GroupEntity) SessionManager.getInstance().findEntity(sessionKey);
            if (group != null) {
                updateOwnerPermission(group);
            }
        }
    }

    /**
     * Returns false for a null group. The creator always qualifies; otherwise the member list is
     * scanned for the login id with the admin role, and an empty list gives false.
     */
    private boolean isOwnerOrAdmin(GroupEntity group) {
        if (group == null) {
            return false;
        }
        // 获取当前登录的id
        final long loginId = LoginManager.getInstance().getLoginId();
        if (loginId == group.getCreatorId()) {
            return true;
        }
        if (group.getMembers().size() > 0) {
            for (GroupMember groupMember : group.getMembers()) {
                // 角色 2 为群管理员
                if (loginId == groupMember.getUserId() && groupMember.getRole() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Losing rights only sets the flag and leaves the menu as it is; the confirm dialog then shows
     * a toast instead of sending.
     */
    private void updateOwnerPermission(GroupEntity group) {
        if (isOwnerOrAdmin(group)) {
            if (completeMenuItem != null) {
                completeMenuItem.setEnabled(true);
            }
            noPermission = false;
        } else {
            noPermission = true;
        }
    }

    /**
     * Whitespace-only or empty text shows the fixed zero text. Other text counts its untrimmed
     * length, so " hi " counts 4.
     */
    private String buildWordCountText() {
        Editable editable = binding.etAnnouncement.getText();
        String wordCount;
        if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
            wordCount = "0/991";
        } else {
            wordCount = FileUtils.concat(editable.toString().length() + "", "");
        }
        return wordCount;
    }

}
