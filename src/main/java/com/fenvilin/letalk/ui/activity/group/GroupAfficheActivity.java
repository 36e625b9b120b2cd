/*
 * Shows and edits a group's announcement. onDataLoaded resolves the group id from the launch
 * intent or saved state and looks the group up in GroupManager. If the group has a notice, it is
 * shown along with its publisher's name and avatar, which GroupAfficheViewModel loads; if not, the
 * screen opens straight into edit mode. The editing flag and the options menu drive each other:
 * onCreateOptionsMenu inflates the complete menu whenever editing is on or the notice is empty,
 * and onPrepareOptionsMenu caches that item so a confirmed publish can disable it while the
 * request runs. Publishing and clearing both go through the view model's publishAnnouncement and
 * finish the activity on success, while GroupEvent updates reset the noPermission flag that blocks
 * publishing.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.arch.lifecycle.Observer;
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
import com.fenvilin.letalk.binding.GroupAfficheBinding;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.viewmodel.GroupAfficheViewModel;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.TimeFormatUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import de.greenrobot.event.EventBus;

/**
 * 群公告
 */
public class GroupAfficheActivity extends BaseDataBindingActivity<GroupAfficheBinding> implements ClearEditText.OnTextChangeListener {
    /**
     * Read from the launch intent or saved state; used only to find the group again when a group
     * info update arrives.
     */
    private String chatSessionKey;
    /**
     * readArguments leaves this at -1 when the intent lacks the extra, so any value of 0 or below
     * is treated as no group.
     */
    private long groupId;
    /**
     * Cached by onPrepareOptionsMenu; it is null while the edit menu is inflated, hence the null
     * checks before each toggle.
     */
    private MenuItem completeMenuItem;
    /**
     * Set by updateOwnerPermission after a group info update; while true, confirming a publish
     * only shows a toast and the complete item stays disabled until permission returns.
     */
    private boolean noPermission = false;

    /**
     * Assigned in onDataLoaded; it is null only on paths that show a not-exist dialog, and that
     * dialog can only be left by finishing.
     */
    private GroupEntity group;

    /**
     * True while the edit box is shown; it makes onCreateOptionsMenu pick the complete menu and
     * makes back or up ask before leaving.
     */
    private boolean editing;
    /**
     * Kept as a field so showExitConfirmDialog and showPublishConfirmDialog can refuse to open
     * while a publish confirmation is on screen.
     */
    private DialogBuilder publishDialog;
    private DialogBuilder exitDialog;

    private GroupAfficheViewModel viewModel;

    /**
     * Registers for EventBus here and unregisters in onDestroy; the isRegistered check stops a
     * repeated call from registering twice.
     */
    @Override
    protected void initViews() {
        super.initViews();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupToolbar();
        setToolbarTitle(getString(R.string.group_of_announcement), false);
        viewModel = ViewModelProviders.of(this).get(GroupAfficheViewModel.class);
        binding.edAnnounceContent.setOnTextChanged(this);
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        // When both carry a value, saved state overrides the intent; see readArguments.
        readArguments(getLaunchIntent(), savedInstanceState);
        if (groupId <= 0) {
            showGroupNotExistDialog();
        } else {
            group = GroupManager.getInstance().getGroup(groupId);
            if (group == null) {
                showGroupNotExistDialog();
            } else {
                // With a notice, the read-only view is shown and the edit box is preloaded as
                // well, so switching to edit starts from the current text.
                if (!TextUtils.isEmpty(group.getNoticeContent())) {
                    binding.tvAnnounceContent.setVisibility(View.VISIBLE);
                    binding.edAnnounceContent.setVisibility(View.GONE);
                    binding.tvAnnounceContent.setText(group.getNoticeContent());
                    binding.edAnnounceContent.setText(group.getNoticeContent());
                    if (null != group.getPublishTime()) {
                        binding.tvAnnounceTime.setText(TimeFormatUtils.formatListTime((long) group.getPublishTime().intValue()));
                    }
                    // The observer is tied to this activity's lifecycle, so updates stop once the
                    // activity is destroyed.
                    viewModel.loadAnnouncement(group.getPublisherId()).observe(this, new Observer<Pair<Boolean, ContactEntity>>() {
                        @Override
                        public void onChanged(@Nullable Pair<Boolean, ContactEntity> booleanContactEntityPair) {
                            onUserLoaded(booleanContactEntityPair);
                        }

                        // A pair whose first is true and whose contact is present fills in the
                        // name and avatar and gives the view model the group id. Any other
                        // non-null pair means the publisher is gone, and the screen closes through
                        // the dialog. A null pair is ignored.
                        private void onUserLoaded(@Nullable Pair<Boolean, ContactEntity> booleanContactEntityPair) {
                            if (booleanContactEntityPair != null) {
                                if (booleanContactEntityPair.first && booleanContactEntityPair.second != null) {
                                    ContactEntity entity = booleanContactEntityPair.second;
                                    viewModel.setGroupId(groupId);
                                    binding.tvAnnounceName.setText(UserNameUtils.getDisplayName(entity));
                                    FrescoUtils.setAvatarImage(GroupAfficheActivity.this, binding.sdvAnnounceAvatar, entity.getAvatar(), entity.getSex());
                                } else {
                                    showUserNotExistDialog();
                                }
                            }
                        }
                    });
                } else {
                    //没有设置公告默认是编辑状态
                    viewModel.setGroupId(groupId);
                    // With no notice the screen opens in edit mode: the publisher header and edit
                    // tip are hidden, and the counter shows the current length out of 991.
                    binding.tvAnnounceContent.setVisibility(View.GONE);
                    binding.edAnnounceContent.setVisibility(View.VISIBLE);
                    binding.llGroupAfficheHeader.setVisibility(View.GONE);

                    binding.llAfficheEditTip.setVisibility(View.GONE);
                    binding.tvAfficheContentNumTip.setVisibility(View.VISIBLE);
                    binding.tvAfficheContentNumTip.setText(getWordCountText());
                }
                // The creator never sees the edit tip, whichever branch ran above.
                if (group.getCreatorId() == IMLoginManager.getInstance().getPeerId()) {
                    binding.llAfficheEditTip.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Intent extras are read first, then overwritten by any key present in savedInstanceState. A
     * missing DATA extra leaves groupId at -1, which onDataLoaded treats as a missing group.
     */
    private void readArguments(Intent intent, Bundle savedInstanceState) {
        if (intent != null) {
            groupId = intent.getLongExtra("DATA", -1);
            chatSessionKey = intent.getStringExtra("chat_session_key");
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DATA")) {
                groupId = savedInstanceState.getLong("DATA");
            }
            if (savedInstanceState.containsKey("chat_session_key")) {
                chatSessionKey = savedInstanceState.getString("chat_session_key");
            }
        }
    }

    /**
     * The dialog is non-cancelable, so the only way out is OK, which finishes the activity before
     * dismissing the dialog.
     */
    private void showUserNotExistDialog() {
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);

        dialog.withTitle(null)
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#00000000")
                .withMessage(getString(R.string.common_user_not_exist))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(false)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Same non-cancelable, finish-on-OK dialog as showUserNotExistDialog; shown when the id is
     * invalid or GroupManager has no such group.
     */
    private void showGroupNotExistDialog() {
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);

        dialog.withTitle(null)
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#00000000")
                .withMessage("此群不存在或您不在此群中")
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(false)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    protected void onDataError(Bundle arguments) {

    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the edit menu is inflated, so completeMenuItem is non-null
        // only while the complete menu is shown.
        completeMenuItem = menu.findItem(R.id.menu_complete);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // When IMLoginManager.handleMainLoginResponse returns false for the group, no announcement
        // menu is added and the screen stays read-only.
        if (!IMLoginManager.getInstance().handleMainLoginResponse(group)) {
            result = super.onCreateOptionsMenu(menu);
        } else {
            // An empty notice forces editing to true here, so a first announcement starts with the
            // complete item and back asks for confirmation.
            if (TextUtils.isEmpty(group.getNoticeContent()) || editing) {
                result = true;
                getMenuInflater().inflate(R.menu.menu_complete, menu);
                editing = true;
            } else {
                result = true;
                getMenuInflater().inflate(R.menu.menu_edit, menu);
            }
        }
        return result;
    }

    @Override
    protected boolean isAsyncLoad() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While editing, up shows the exit confirmation instead of finishing; the activity then
        // closes only from that dialog's OK button.
        if (item.getItemId() == android.R.id.home) {
            if (editing) {
                showExitConfirmDialog();
                return super.onOptionsItemSelected(item);
            } else {
                finish();
            }
        } else if (item.getItemId() == R.id.menu_edit) {
            // Switching to edit reloads the edit box from the stored notice. invalidateOptionsMenu
            // then re-runs onCreateOptionsMenu, which now inflates the complete menu because
            // editing is true.
            editing = true;
            binding.tvAnnounceContent.setVisibility(View.GONE);
            binding.edAnnounceContent.setVisibility(View.VISIBLE);
            binding.edAnnounceContent.setText(group.getNoticeContent());
            binding.llGroupAfficheHeader.setVisibility(View.GONE);
            binding.vDivider.setVisibility(View.GONE);

            binding.llAfficheEditTip.setVisibility(View.GONE);
            binding.tvAfficheContentNumTip.setVisibility(View.VISIBLE);
            binding.tvAfficheContentNumTip.setText(getWordCountText());
            invalidateOptionsMenu();
        } else if (item.getItemId() == R.id.menu_complete) {
            onPublishClicked();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like up here: an unsaved edit needs confirmation.
        if (editing) {
            showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitConfirmDialog() {
        // Skipped while the publish confirmation is showing, so the two dialogs never stack; a
        // fresh dialog is built on each call.
        if (publishDialog == null || !publishDialog.isShowing()) {
            exitDialog = new DialogBuilder(this, R.style.LeTalk_Dialog);

            exitDialog.withTitle(null)
                    .withTitleColor(R.color.color_ff333333)
                    .withDividerColor("#00000000")
                    .withMessage(getString(R.string.group_info_confirm_exit_group_and_content_will_delete))
                    .withMessageColor(R.color.color_ff5a5a5a)
                    .withDialogColor("#FFFFFF")
                    .withCancelable(true)
                    .withDuration(100)
                    .withEffect(DialogAnimation.Fadein)
                    .withButton1Text(getString(R.string.tt_cancel))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    })
                    .withButton2Text(getString(R.string.tt_ok))
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            finish();
                        }
                    });
            exitDialog.show();
        }
    }

    /**
     * There are four cases. With no stored notice, blank input only toasts and non-blank input
     * asks to publish. With a stored notice, blank input asks to clear it and non-blank input asks
     * to publish the new text. Blank means empty after trimming, so '   ' counts as blank.
     */
    private void onPublishClicked() {
        if (TextUtils.isEmpty(group.getNoticeContent())) {
            if (TextUtils.isEmpty(binding.edAnnounceContent.getText().toString().trim())) {
                ToastUtils.makeText(this, getString(R.string.please_input_entry_announcement_content), Toast.LENGTH_SHORT).show();
            } else {
                showPublishConfirmDialog(getString(R.string.announcement_whether_to_publish_of_group));
            }
        } else {
            if (TextUtils.isEmpty(binding.edAnnounceContent.getText().toString().trim())) {
                showPublishConfirmDialog(getString(R.string.announcement_whether_to_clear_of_group_announcement));
            } else {
                showPublishConfirmDialog(getString(R.string.announcement_whether_to_publish_of_group));
            }
        }

    }

    /**
     * The message text also selects the action: on OK it is compared with the clear prompt string
     * to choose clearAnnouncement over publishAnnouncement. OK disables the complete item, and
     * only a publish result or updateOwnerPermission enables it again.
     */
    private void showPublishConfirmDialog(final String content) {
        if (publishDialog == null || !publishDialog.isShowing()) {
            publishDialog = new DialogBuilder(this, R.style.LeTalk_Dialog);

            publishDialog.withTitle(null)
                    .withDividerColor("#00000000")
                    .withTitleColor(R.color.color_ff333333)
                    .withMessage(content)
                    .withMessageColor(R.color.color_ff5a5a5a)
                    .withDialogColor("#FFFFFF")
                    .withCancelable(true)
                    .withDuration(100)
                    .withEffect(DialogAnimation.Fadein)
                    .withButton1Text(getString(R.string.tt_cancel))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            publishDialog.dismiss();
                        }
                    })
                    .withButton2Text(getString(R.string.tt_ok))
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            publishDialog.dismiss();
                            if (completeMenuItem != null) {
                                completeMenuItem.setEnabled(false);
                            }
                            if (noPermission) {
                                ToastUtils.makeTextRes(GroupAfficheActivity.this, R.string.group_info_owner_change_and_no_permissions_push_announcement, Toast.LENGTH_SHORT).show();
                            } else {
                                showLoadingDialog();
                                if (getString(R.string.announcement_whether_to_clear_of_group_announcement).equals(content)) {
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
     * If the view model's publish result already has an observer from an earlier attempt, only the
     * request is sent, so a retry does not attach another observer.
     */
    private void publishAnnouncement() {
        if (viewModel.getPublishResult() != null && viewModel.getPublishResult().hasObservers()) {
            viewModel.publishAnnouncement(binding.edAnnounceContent.getText().toString().trim());
        } else {
            viewModel.publishAnnouncement(binding.edAnnounceContent.getText().toString().trim()).observe(this, new Observer<Pair<Integer, String>>() {
                @Override
                public void onChanged(@Nullable Pair<Integer, String> integerStringPair) {
                    onPublishResult(integerStringPair);
                }

                private void onPublishResult(@Nullable Pair<Integer, String> publishResult) {

                    // Any non-null result re-enables the complete item and removes the loading
                    // dialog. Code 0 asks GroupManager to refresh group info and closes the
                    // screen. Code 1 toasts the returned message, or a default when it is empty.
                    // Code 2 toasts a timeout, and other codes do nothing more.
                    if (publishResult != null) {
                        if (completeMenuItem != null) {
                            completeMenuItem.setEnabled(true);
                        }
                        dismissLoadingDialog();
                        if (publishResult.first == 0) {
                            //成功
                            binding.tvAnnounceContent.setText(binding.edAnnounceContent.getText().toString().trim());
                            GroupManager.getInstance().requestGroupInfo(group.getPeerId());
                            GroupAfficheActivity.this.finish();
                        } else if (publishResult.first == 1) {
                            //失败
                            ToastUtils.makeText(GroupAfficheActivity.this, TextUtils.isEmpty(publishResult.second) ? getString(R.string.announcement_publish_fail_of_group) : publishResult.second, Toast.LENGTH_SHORT).show();
                        } else if (publishResult.first == 2) {
                            //超时
                            ToastUtils.makeText(GroupAfficheActivity.this, getString(R.string.announcement_publish_overtime_of_group), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow and result codes as publishAnnouncement, but it sends empty content so the stored
     * notice is removed.
     */
    private void clearAnnouncement() {
        if (viewModel.getPublishResult() != null && viewModel.getPublishResult().hasObservers()) {
            viewModel.publishAnnouncement("");
        } else {
            viewModel.publishAnnouncement("").observe(this, new Observer<Pair<Integer, String>>() {
                @Override
                public void onChanged(@Nullable Pair<Integer, String> integerStringPair) {
                    onClearResult(integerStringPair);
                }

                private void onClearResult(@Nullable Pair<Integer, String> publishResult) {
                    if (publishResult != null) {
                        if (completeMenuItem != null) {
                            completeMenuItem.setEnabled(true);
                        }
                        dismissLoadingDialog();
                        if (publishResult.first == 0) {
                            //完成
                            binding.tvAnnounceContent.setText("");

                            GroupManager.getInstance().requestGroupInfo(group.getPeerId());
                            GroupAfficheActivity.this.finish();
                        } else if (publishResult.first == 1) {
                            //失败
                            ToastUtils.makeText(GroupAfficheActivity.this, TextUtils.isEmpty(publishResult.second) ? getString(R.string.announcement_publish_fail_of_group) : publishResult.second, Toast.LENGTH_SHORT).show();
                        } else if (publishResult.first == 2) {
                            //超时
                            ToastUtils.makeText(GroupAfficheActivity.this, getString(R.string.announcement_publish_overtime_of_group), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_affiche;
    }

    /**
     * Callback from ClearEditText, registered in initViews; it keeps the counter in step with
     * every edit.
     */
    @Override
    public void onTextChanged(View view) {
        binding.tvAfficheContentNumTip.setText(getWordCountText());
    }

    /**
     * Matches the registration in initViews, so the bus stops delivering GroupEvent to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only GROUP_INFO_UPDATED is handled. The group is fetched through the session key rather than
     * groupId, and permission is re-checked only when that lookup returns a group.
     */
    public void onEventMainThread(GroupEvent event) {
        if (event != null) {
            if (event.getResult() == GroupEvent.Result.GROUP_INFO_UPDATED) {
                GroupEntity entity = (GroupEntity) IMSessionManager.getInstance().findPeerEntity(chatSessionKey);
                if (entity != null) {
                    updateOwnerPermission(entity);
                }
            }
        }
    }

    /**
     * Re-evaluates permission after an owner or admin change. If
     * IMLoginManager.handleMainLoginResponse returns true, noPermission is cleared and the
     * complete item is re-enabled; otherwise noPermission is set, so the next confirm only shows a
     * toast.
     */
    private void updateOwnerPermission(GroupEntity entity) {
        //管理员变更，添加权限的问题
        if (IMLoginManager.getInstance().handleMainLoginResponse(entity)) {
            if (completeMenuItem != null) {
                completeMenuItem.setEnabled(true);
            }
            noPermission = false;
        } else {
            noPermission = true;
        }
    }

    /**
     * Counts the raw length, including leading and trailing spaces, but returns 0/991 when the
     * text is blank after trimming. For example, '  ab ' is not blank and has length 5, giving
     * 5/991, while '   ' gives 0/991.
     */
    private String getWordCountText() {
        Editable s = binding.edAnnounceContent.getText();
        String tip = "0/991";
        if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
            tip = StringUtils.concat(s.toString().length() + "", "/991");
        }
        return tip;
    }
}
