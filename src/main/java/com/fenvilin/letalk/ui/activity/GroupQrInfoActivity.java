/*
 * Shows a group reached from a QR code and lets the user ask to join it. initData takes a
 * GroupInfo from the launch intent, lets the saved instance state override it, shows the cached
 * avatar and name at once, then asks GroupQrInfoViewModel for fresh details and redraws them when
 * status 0 comes back. The join button is wired only when the group id is positive; otherwise a
 * dialog whose button finishes the screen is shown. Joining also goes through the view model, and
 * its status code decides whether to open the group chat, show a toast, or open the join-question
 * screen.
 */
package com.fenvilin.letalk.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.GroupQrInfoBinding;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.protobuf.helper.LTMessageFactory;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.GroupQrInfoViewModel;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.AnimationType;

/**
 * 群二维码信息详情页面
 */
public class GroupQrInfoActivity extends BaseDataBindingActivity<GroupQrInfoBinding> implements View.OnClickListener {

    /**
     * Current group snapshot: it starts as the passed-in copy and is replaced by the server copy
     * on status 0. It is written to the saved state under "DATA" so a recreated screen restores
     * it.
     */
    private GroupQrInfoViewModel.GroupInfo groupInfo;
    /**
     * Holds the inviter id, not the group id, and stays -1 when none is read. It is passed as the
     * second argument of viewModel.joinGroup.
     */
    private long groupId = -1;
    private GroupQrInfoViewModel viewModel;

    @Override
    protected void initView() {
        super.initView();
        initToolbar();
        setToolbarTitle(getString(R.string.group_of_detail_info), false);
        // initData uses this view model, so it must be set before initData runs.
        viewModel = ViewModelProviders.of(this).get(GroupQrInfoViewModel.class);
    }

    @Override
    protected boolean enableDefaultBehavior() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent i = getLaunchIntent();
        if (i != null && i.hasExtra("DATA")) {
            groupInfo = (GroupQrInfoViewModel.GroupInfo) i.getSerializableExtra("DATA");
        }
        // Read after the intent, so a restored snapshot wins over the launch extra after
        // recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            groupInfo = (GroupQrInfoViewModel.GroupInfo) savedInstanceState.getSerializable("DATA");
        }
        // The null check on id comes first so the comparison with 0L never unboxes a null wrapper.
        if (groupInfo != null && groupInfo.id != null && groupInfo.id > 0L) {
            try {
                // groupInfo is known non-null here, so a NullPointerException can only come from
                // unboxing a null inviterId; the catch then leaves groupId at -1.
                groupId = groupInfo.inviterId;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Draws the cached values immediately so the screen has content while the refresh
            // runs.
            AvatarLoader.GroupManagerLoadAvatar(this, binding.groupAvatar, groupInfo.avatar, R.drawable.ic_group_default);
            binding.groupName.setText(groupInfo.name);
            showLoading();
            // Status 0 carries a refreshed GroupInfo; 1 and 2 only show different toasts; any
            // other code just hides the loading view. A null pair leaves the loading view showing.
            viewModel.loadGroupInfo(groupInfo.id).observe(this, new Observer<Pair<Integer, GroupQrInfoViewModel.GroupInfo>>() {
                @Override
                public void onChanged(@Nullable Pair<Integer, GroupQrInfoViewModel.GroupInfo> resultPair) {
                    if (resultPair != null) {
                        GroupQrInfoActivity.this.hideLoading();
                        if (resultPair.first == 0) {
                            // Replacing the field means later joins and saved state use the server
                            // copy rather than the one from the intent.
                            groupInfo = resultPair.second;
                            AvatarLoader.GroupManagerLoadAvatar(GroupQrInfoActivity.this, binding.groupAvatar, groupInfo.avatar,
                                    R.drawable.ic_group_default);
                            binding.groupName.setText(groupInfo.name);
                        } else if (resultPair.first == 1) {
                            ToastUtils.makeText(GroupQrInfoActivity.this,
                                    getString(R.string.group_info_get_fail),
                                    Toast.LENGTH_SHORT).show();
                        } else if (resultPair.first == 2) {
                            ToastUtils.makeText(GroupQrInfoActivity.this,
                                    getString(R.string.group_info_to_get_overtime),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Set only in the valid branch; onClick still re-checks the id because groupInfo can
            // be replaced by the server result.
            binding.joinGroupButton.setOnClickListener(GroupQrInfoActivity.this);
        } else {
            showDataErrorDialog();
        }
    }

    /**
     * Touching outside cannot dismiss the dialog, and its one button finishes the activity before
     * dismissing.
     */
    private void showDataErrorDialog() {
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.withTitle((CharSequence) null)
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#00000000")
                .withMessage(getString(R.string.group_info_the_data_exception))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelableOnTouchOutside(false)
                .withDuration(300)
                .withEffect(AnimationType.Slideright)
                .withButton1Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupQrInfoActivity.this.finish();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    protected void postInitData(Bundle savedInstanceState) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen but still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            GroupQrInfoActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("DATA", groupInfo);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_group_base_qrcode__info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_join_group:
                // Guards against a missing or non-positive id before a join request is sent.
                if (groupInfo != null && groupInfo.id > 0) {
                    joinGroup(groupInfo.id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * toGroupId is the group to join; the groupId field, which holds the inviter id, goes along as
     * the second argument.
     */
    private void joinGroup(final long toGroupId) {
        showLoading();
        viewModel.joinGroup(toGroupId, groupId).observe(this, new Observer<Pair<Integer, String>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, String> resultPair) {
                if (resultPair != null) {
                    hideLoading();
                    // Status 0 with an empty message opens the group chat through an empty message
                    // for this group and closes this screen. Status 0 with a non-empty message is
                    // shown as a toast, and the screen stays open.
                    if (resultPair.first == 0) {
                        String errorMsg = resultPair.second;
                        if (TextUtils.isEmpty(errorMsg)) {
                            GroupNavigator.openChat(GroupQrInfoActivity.this, LTMessageFactory.getEmptyMessage(groupInfo.id, 2));
                            finish();
                        } else {
                            ToastUtils.makeText(GroupQrInfoActivity.this,
                                    errorMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (resultPair.first == 1) {
                        // When the server sends no message, the toast falls back to the generic
                        // server-failure string.
                        String errorMsg = resultPair.second;
                        ToastUtils.makeText(GroupQrInfoActivity.this,
                                TextUtils.isEmpty(errorMsg) ?
                                        getString(R.string.network_server_response_fail) : errorMsg,
                                Toast.LENGTH_SHORT).show();
                    } else if (resultPair.first == 2) {
                        ToastUtils.makeText(GroupQrInfoActivity.this,
                                getString(R.string.network_server_response_timeout),
                                Toast.LENGTH_SHORT).show();
                    } else if (resultPair.first == 3) {
                        // Status 3 uses the locally known group if GroupManager has it, otherwise
                        // a blank entity with join state 1. Status 4 always sends a blank one.
                        // GroupQrQuestionActivity shows its second prompt whenever the join state
                        // is 1.
                        GroupEntity groupEntity = GroupManager.getInstance().findGroup(toGroupId);
                        if (groupEntity == null) {
                            groupEntity = new GroupEntity();
                            groupEntity.setJoinState(1);
                        }
                        GroupNavigator.openGroupQuestion(GroupQrInfoActivity.this, groupEntity);
                    } else if (resultPair.first == 4) {
                        GroupEntity groupEntity = new GroupEntity();
                        groupEntity.setJoinState(1);
                        GroupNavigator.openGroupQuestion(GroupQrInfoActivity.this, groupEntity);
                    }
                }
            }
        });
    }
}
