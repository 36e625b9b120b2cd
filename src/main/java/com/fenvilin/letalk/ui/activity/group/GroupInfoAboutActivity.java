/*
 * Hosts one of three group screens for one group id: GroupMemberListFragment for type 1,
 * GroupNameModifyFragment for 2 and GroupTransferListFragment for 3. The type and group id come
 * from the intent, and saved state overrides them after recreation. The activity finishes if the
 * IM service or the group cannot be found, or if the type is unknown. A sticky GroupEvent
 * subscription closes it when its group is removed. Hosted fragments can reach the service and the
 * group through the public getters, and refreshGroup reloads the group.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.group.GroupMemberListFragment;
import com.fenvilin.letalk.ui.fragment.group.GroupNameModifyFragment;
import com.fenvilin.letalk.ui.fragment.group.GroupTransferListFragment;

import de.greenrobot.event.EventBus;

public class GroupInfoAboutActivity extends BaseActivity {

    /**
     * Group id; stays 0 when neither the intent nor the saved state supplies key_peerid, because
     * hasExtra guards the read.
     */
    private long peerId;
    private int infoType;

    private GroupEntity group;

    private IMService imService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(null, true);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("GROUP_INFO_TYPE")) {
            infoType = intent.getIntExtra("GROUP_INFO_TYPE", -1);
        }

        if (intent != null && intent.hasExtra("key_peerid")) {
            peerId = intent.getLongExtra("key_peerid", -1);
        }

        // Saved values override the intent's, so a recreated activity keeps the values written in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("GROUP_INFO_TYPE")) {
            infoType = savedInstanceState.getInt("GROUP_INFO_TYPE");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("key_peerid")) {
            peerId = savedInstanceState.getLong("key_peerid");
        }


        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            finish();
        } else {
            group = imService.getGroupManager().getGroup(peerId);
            if (group == null) {
                finish();
            } else {
                // registerSticky delivers the latest sticky GroupEvent at once; the isRegistered
                // check prevents registering twice.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().registerSticky(this);
                }
                // After recreation the fragment manager restores the fragment itself, so the
                // fragment is added only on first creation.
                if (savedInstanceState == null) {
                    showFragment();
                }
            }
        }
    }


    /**
     * 布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("GROUP_INFO_TYPE", infoType);
        outState.putLong("key_peerid", peerId);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Dialog id 1 returns null; every other id falls back to the base class.
            case 1:
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void showFragment() {

        switch (infoType) {
            case 1:
                //查看群组成员
                FragmentTransaction memberFragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment memberFragment = new GroupMemberListFragment();
                Bundle memberData = new Bundle();
                memberData.putString("LEFT_TITLE", getResources().getString(R.string.common_top_left_back));
                memberData.putLong("key_peerid", peerId);
                memberFragment.setArguments(memberData);
                memberFragmentTransaction.replace(R.id.fragment_container, memberFragment);
                // Each case adds its transaction to the back stack, so after the first fragment
                // the stack count is 1, which onBackPressed checks.
                memberFragmentTransaction.addToBackStack(null);
                memberFragmentTransaction.commit();
                break;
            case 2:
                //修改名字
                FragmentTransaction modifyNameFragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment modifyNameFragment = new GroupNameModifyFragment();
                Bundle modifyNameData = new Bundle();
                modifyNameData.putString("LEFT_TITLE", getResources().getString(R.string.common_top_left_back));
                modifyNameData.putLong("key_peerid", peerId);
                modifyNameFragment.setArguments(modifyNameData);
                modifyNameFragmentTransaction.replace(R.id.fragment_container, modifyNameFragment);
                modifyNameFragmentTransaction.addToBackStack(null);
                modifyNameFragmentTransaction.commit();
                break;
            case 3:
                FragmentTransaction transferFragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment transferListFragment = new GroupTransferListFragment();
                Bundle transferListData = new Bundle();
                transferListData.putString("LEFT_TITLE", getResources().getString(R.string.common_top_left_back));
                transferListData.putLong("key_peerid", peerId);
                transferListFragment.setArguments(transferListData);
                transferFragmentTransaction.replace(R.id.fragment_container, transferListFragment);
                transferFragmentTransaction.addToBackStack(null);
                transferFragmentTransaction.commit();
                break;
            default:
                // An unknown or missing type (-1, or the default 0) closes the activity.
                finish();
                break;
        }
    }

    public void onEventMainThread(GroupEvent event) {
        switch (event.getResult()) {
            case GROUP_INFO_REMOVE:
                //有群组被删除
                if (peerId == event.getGroupId()) {
                    finish();
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both branches finish the activity. The stack is popped first when more than one entry
        // exists; otherwise the slide-out animation is set.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        finish();
    }


    public IMService getImService() {
        return imService;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            // The check matches the conditional registration, since onCreate may finish before
            // registering.
            EventBus.getDefault().unregister(this);
        }
    }

    public GroupEntity getGroup() {
        return group;
    }

    public void refreshGroup() {
        GroupEntity entity = imService.getGroupManager().getGroup(peerId);
        // A failed lookup keeps the previously loaded group instead of setting it to null.
        if (entity != null) {
            this.group = entity;
        }
    }


}
