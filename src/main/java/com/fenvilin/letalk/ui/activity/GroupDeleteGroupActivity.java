/*
 * Screen that either deletes a group after a confirmation dialog or opens the group info screen
 * for the transfer action, both keyed by the group's peer id. The group arrives as a serialized
 * GroupEntity extra. The delete request goes to GroupManager.deleteGroup, and the results of both
 * actions come back later as GroupEvent posts. onEventMainThread turns those into toasts,
 * navigation to MainActivity or finishing this screen. The activity stays registered on the
 * default EventBus from onCreate to onDestroy so that it can receive those replies.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.ActivityGroupDeleteGroupBinding;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.utils.EventTracker;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import de.greenrobot.event.EventBus;

public class GroupDeleteGroupActivity extends BaseDataBindingActivity<ActivityGroupDeleteGroupBinding> implements View.OnClickListener {


    /**
     * Read once in onCreate from the group_entity extra; the delete dialog and the transfer button
     * both take the group id from it.
     */
    private GroupEntity groupEntity;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_delete_group;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners(Bundle savedInstanceState) {

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With no group_entity extra there is no group to act on, so the activity finishes.
        groupEntity = (GroupEntity) getLaunchIntent().getSerializableExtra("group_entity");
        if (groupEntity == null) {
            finish();
        }

        // The check avoids registering twice, which EventBus rejects with an exception; onDestroy
        // undoes this with a matching guarded unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        // The toolbar's up arrow behaves like the back key; every other item is left to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    protected void setupViews() {
        super.setupViews();

        initToolbar();
        setToolbarTitle(getString(R.string.group_exit_group), false);

        setClickListeners();
    }

    private void setClickListeners() {
        binding.btnDeleteGroup.setOnClickListener(this);
        binding.btnTransferGroup.setOnClickListener(this);
    }






    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_delete_group: {
                showDeleteGroupDialog();
                // The tracking event fires when the dialog opens, before the user has confirmed or
                // cancelled.
                EventTracker.onEvent(GroupDeleteGroupActivity.this, "Leke_GroupDetail_delete");

            }
                break;

            case R.id.btn_transfer_group:
                // The literal 4 is the same value that GroupInfoAboutActivity.showFragment maps to
                // GrouperChangeListFragment.
                GroupNavigator.openGroupInfoAbout(GroupDeleteGroupActivity.this, groupEntity.getPeerId(),4);
                EventTracker.onEvent(GroupDeleteGroupActivity.this, "Leke_GroupDetail_transfer");
                break;
            default:
                break;
        }
    }


    private void showDeleteGroupDialog() {

        // Cancel only dismisses the dialog. OK sends the delete request and dismisses at once
        // without waiting, because the outcome arrives later as a GroupEvent.
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);


        dialog.withTitle(getString(R.string.group_info_delete_group_title))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("")
                .withMessage(getString(R.string.group_info_delete_group_message))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("")
                .withCancelable(true)
                .withDuration(300)
                .withEffect(AnimationType.Slidetop)
                .withLeftButtonText(getString(R.string.tt_cancel))
                .withRightButtonText(getString(R.string.tt_ok))
                .setLeftButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                })
                .setRightButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These values are read when OK is pressed, so they describe the user who
                        // is logged in at that moment.
                        final long groupId = groupEntity.getPeerId();
                        long loginId = LoginManager.getInstance().getLoginId();
                        final UserEntity loginEntity = LoginManager.getInstance().getLoginUser();

                        // The name sent with the request falls back to the real name when the
                        // nickname is null or empty. For example, nickname "" and real name "A"
                        // sends "A".
                        String nickname = loginEntity.getNickname();
                        if(TextUtils.isEmpty(nickname)){
                            nickname = loginEntity.getRealName();
                        }

                        GroupManager.getInstance().deleteGroup(loginId,groupId,nickname);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * EventBus calls this on the main thread for every GroupEvent posted while the activity is
     * registered, including events for other groups; types without a case fall through the switch
     * and are ignored.
     */
    public void onEventMainThread(GroupEvent event){

        switch (event.getEvent()) {

            case GROUP_DELETE_GROUP_OK:
                // CLEAR_TOP brings an existing MainActivity in the task to the front and finishes
                // the activities above it, this one included.
                Intent intent = new Intent(GroupDeleteGroupActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ToastUtils.makeText(GroupDeleteGroupActivity.this,(getText(R.string.group_manager_delete_success)), Toast.LENGTH_SHORT).show();
                EventTracker.onEvent(GroupDeleteGroupActivity.this, "Leke_GroupDetail_delete_success");


                break;

            case GROUP_DELETE_GROUP_FAIL:
            case GROUP_DELETE_GROUP_TIMEOUT:
                ToastUtils.makeText(GroupDeleteGroupActivity.this,(getText(R.string.group_manager_delete_failed)), Toast.LENGTH_SHORT).show();


                break;
            // A successful transfer closes this screen. Delete failures leave it open, so the user
            // can try again.
            case GROUP_OWNER_CHANGE_OK:
                ToastUtils.makeText(GroupDeleteGroupActivity.this, (getString(R.string.group_manager_transfer_success)), Toast.LENGTH_SHORT).show();
                finish();

                break;
            case GROUP_OWNER_CHANGE_FAIL:
            case GROUP_OWNER_CHANGE_TIMEOUT:
                // The message carried by the event takes priority; the generic transfer-failed
                // text is used only when that message is null or empty.
                String msgError = event.getErrorMsg();
                if(TextUtils.isEmpty(msgError)){
                    msgError = getString(R.string.group_manager_transfer_fail);
                }
                ToastUtils.makeText(GroupDeleteGroupActivity.this,msgError, Toast.LENGTH_SHORT).show();

                break;
        }
    }





}
