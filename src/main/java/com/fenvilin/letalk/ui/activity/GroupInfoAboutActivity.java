/*
 * Container screen that puts one group-related fragment into fragment_container, chosen by an
 * integer type, for the group given by key_peerid. The type and group id come from the launch
 * intent, and saved state overrides them after recreation. The group is looked up through the IM
 * service's GroupManager, and a missing service or group closes the screen. While open, it listens
 * on EventBus with sticky registration and closes when a GROUP_INFO_REMOVE event names its group.
 * Hosted fragments can reach the service, the type and the group through the public getters.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.GroupMemberListFragment;
import com.fenvilin.letalk.ui.fragment.GroupNameModifyFragment;
import com.fenvilin.letalk.ui.fragment.GrouperChangeListFragment;
import com.fenvilin.letalk.ui.fragment.MeInGroupNameModifyFragment;

import de.greenrobot.event.EventBus;

/**
 * Hosts a group related fragment chosen by the GROUP_INFO_TYPE extra.
 */
public class GroupInfoAboutActivity extends BaseActivity {

    /**
     * Chooses the fragment in showFragment. Types 1, 5 and 6 build GroupMemberListFragment, 2
     * builds GroupNameModifyFragment, 3 builds MeInGroupNameModifyFragment and 4 builds
     * GrouperChangeListFragment; any other value finishes the screen.
     */
    private int infoType;
    private long peerId;
    private IMService imService;
    private GroupEntity groupEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(null, true);

        Intent intent = getIntent();
        // Missing extras leave the field default of 0. For example, with no GROUP_INFO_TYPE,
        // infoType 0 reaches showFragment's default branch and the screen finishes.
        if (intent != null && intent.hasExtra("GROUP_INFO_TYPE")) {
            infoType = intent.getIntExtra("GROUP_INFO_TYPE", -1);
        }
        if (intent != null && intent.hasExtra("key_peerid")) {
            peerId = intent.getLongExtra("key_peerid", -1L);
        }

        // Saved values are applied after the intent values, so a recreated activity keeps what
        // onSaveInstanceState wrote.
        if (savedInstanceState != null && savedInstanceState.containsKey("GROUP_INFO_TYPE")) {
            infoType = savedInstanceState.getInt("GROUP_INFO_TYPE");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("key_peerid")) {
            peerId = savedInstanceState.getLong("key_peerid");
        }

        imService = IMServiceManager.instance().getIMService();
        if (imService == null) {
            finish();
        } else{
            groupEntity = imService.getGroupManager().findGroup(peerId);
            if (groupEntity == null){
                finish();
            }else{
                if (!EventBus.getDefault().isRegistered(this)) {
                    // Sticky registration also delivers the latest sticky event of each subscribed
                    // type at once, so a removal posted earlier as sticky can still close this
                    // screen.
                    EventBus.getDefault().registerSticky(this);
                }

                // On recreation the fragment manager restores the earlier fragment, so adding one
                // again here would stack a duplicate.
                if (savedInstanceState == null) {
                    showFragment();
                }
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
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
        // Id 1 produces no dialog (null); every other id goes to the superclass.
        Dialog dialog = null;
        switch (id) {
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
                FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new GroupMemberListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("LEFT_TITLE", getResources().getString(R.string.common_top_left_back));
                bundle.putLong("key_peerid", peerId);
                fragment.setArguments(bundle);

                // Every case replaces the container and adds the transaction to the back stack.
                // Each passes the group id and a back-label string as arguments.
                tran.replace(R.id.fragment_container, fragment);
                tran.addToBackStack(null);
                tran.commit();
                break;
            case 2:
                FragmentTransaction tran2 = getSupportFragmentManager().beginTransaction();
                Fragment groupModifyNameFragment = new GroupNameModifyFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("LEFT_TITLE", getResources().getString(R.string.common_top_left_back));
                bundle2.putLong("key_peerid", peerId);
                groupModifyNameFragment.setArguments(bundle2);
                tran2.replace(R.id.fragment_container, groupModifyNameFragment);
                tran2.addToBackStack(null);
                tran2.commit();
                break;
            case 3:
                FragmentTransaction tran3 = getSupportFragmentManager().beginTransaction();
                Fragment groupModifyMyNameInGroup = new MeInGroupNameModifyFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putString("LEFT_TITLE", getResources().getString(R.string.common_top_left_back));
                bundle3.putLong("key_peerid", peerId);
                groupModifyMyNameInGroup.setArguments(bundle3);
                tran3.replace(R.id.fragment_container, groupModifyMyNameInGroup);
                tran3.addToBackStack(null);
                tran3.commit();
                break;
            case 4:
                FragmentTransaction tran4 = getSupportFragmentManager().beginTransaction();
                Fragment groupGrouperChangeFragment = new GrouperChangeListFragment();
                Bundle bundle4 = new Bundle();
                bundle4.putString("LEFT_TITLE", getResources().getString(R.string.common_top_left_back));
                bundle4.putLong("key_peerid", peerId);
                groupGrouperChangeFragment.setArguments(bundle4);
                tran4.replace(R.id.fragment_container, groupGrouperChangeFragment);
                tran4.addToBackStack(null);
                tran4.commit();

                break;

            case 5:
            // Same fragment and arguments as case 1; only infoType differs, and it is available
            // through getInfoType().
            case 6:
                FragmentTransaction tran5 = getSupportFragmentManager().beginTransaction();
                Fragment groupSupManageFramgent = new GroupMemberListFragment();
                Bundle bundle5 = new Bundle();
                bundle5.putString("LEFT_TITLE", getResources().getString(R.string.common_top_left_back));
                bundle5.putLong("key_peerid", peerId);
                groupSupManageFramgent.setArguments(bundle5);
                tran5.replace(R.id.fragment_container, groupSupManageFramgent);
                tran5.addToBackStack(null);
                tran5.commit();
                break;
            default:
                finish();
                break;
        }
    }




    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case GROUP_INFO_REMOVE:
                // Removal of any other group is ignored.
                if (peerId == event.getGroupId()) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one back stack entry the top fragment is popped; otherwise the slide-out
        // animation is set. finish runs in both cases.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        finish();
    }

    /**
     * imService and groupEntity are both non-null whenever showFragment ran, because it is only
     * reached after both lookups succeed.
     */
    public IMService getImService() {
        return imService;
    }

    public int getInfoType() {
        return infoType;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }
}
