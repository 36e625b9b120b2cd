/*
 * Shows a friend's profile by hosting one FriendInfoFragment in the layout's fragment container.
 * onDataLoaded collects the peer id, group id, verification flag and user detail, first from
 * restored state and then from the launch Intent. It closes the screen on a negative peer id and
 * then adds the fragment. onSaveInstanceState writes the same keys back so a recreated activity
 * can rebuild them, and the public getters expose these values to other code.
 */
package com.fenvilin.letalk.ui.activity.contact;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.DatabindingContainerBinding;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.contact.FriendInfoFragment;

/**
 * 好友信息界面
 */
public class FriendInfoActivity extends BaseDataBindingActivity<DatabindingContainerBinding> {

    private long peerId;
    private long groupId;
    private UserDetail userDetail;
    private boolean fromExtras;
    private Fragment fragment;
    private Boolean verification;

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        // Reset on every load; it turns true only when at least one value comes back from
        // savedInstanceState, and it later selects commitAllowingStateLoss.
        fromExtras = false;
        setToolbarTitle(null, true);
        // 先尝试从savedInstanceState恢复保存的数据
        if (savedInstanceState != null && savedInstanceState.containsKey("key_peerid")) {
            fromExtras = true;
            peerId = savedInstanceState.getLong("key_peerid");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("key_groupid")) {
            fromExtras = true;
            groupId = savedInstanceState.getLong("key_groupid");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_VERIFICATION")) {
            fromExtras = true;
            verification = savedInstanceState.getBoolean("EXTRA_VERIFICATION");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("USER_DETAIL")) {
            fromExtras = true;
            userDetail = savedInstanceState.getParcelable("USER_DETAIL");
        }

        // Read after USER_DETAIL, so this key wins when both are present; onSaveInstanceState
        // itself only writes USER_DETAIL.
        if (savedInstanceState != null && savedInstanceState.containsKey("USER_INFO")) {
            fromExtras = true;
            userDetail = savedInstanceState.getParcelable("USER_INFO");
        }

        // 获得从Intent传入的数据
        Intent intent = getIntent();
        // Intent extras are read after restored state, so any extra that is present overrides the
        // restored value. An absent extra leaves the field as it was, e.g. 0 on a fresh launch
        // without key_peerid, which does not close the screen.
        if (intent != null && intent.hasExtra("key_peerid")) {
            peerId = intent.getLongExtra("key_peerid", -1);
        }
        if (intent != null && intent.hasExtra("key_groupid")) {
            groupId = intent.getLongExtra("key_groupid", -1);
        }
        if (intent != null && intent.hasExtra("EXTRA_VERIFICATION")) {
            verification = intent.getBooleanExtra("EXTRA_VERIFICATION", false);
        }
        // 无效的用户id直接关闭界面
        if (peerId < 0) {
            finish();
        }
        // Still called after finish(); isFinishing() is then true, so no fragment is added for a
        // negative peer id.
        showFriendInfoFragment();
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_databinding_container;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("key_peerid", peerId);
        outState.putLong("key_groupid", groupId);
        if (userDetail != null) {
            outState.putParcelable("USER_DETAIL", userDetail);
        }
        // verification is a Boolean, so an unset flag stays null and is not written, and
        // getVerification returns null in that case.
        if (verification != null) {
            outState.putBoolean("EXTRA_VERIFICATION", verification);
        }
    }

    /**
     * 显示用户信息
     */
    public void showFriendInfoFragment() {
        // isDestroyed() exists only from API 17, so older versions rely on isFinishing() alone.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            // After recreation the FragmentManager puts the earlier fragment back into the
            // container, so this check stops a second one from being added.
            if (fragment == null && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                fragment = new FriendInfoFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_container, fragment);
                Bundle bundle = new Bundle();
                // Only the peer id goes into the fragment's arguments.
                bundle.putLong("key_peerid", peerId);

                fragment.setArguments(bundle);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss does not throw when the activity's state has already
                // been saved, whereas commit() does.
                if (fromExtras) {
                    transaction.commitAllowingStateLoss();
                } else {
                    transaction.commit();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The info fragment is itself the first back stack entry, so it is popped only when more
        // entries sit above it. Otherwise the activity closes rather than leaving an empty
        // container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        userDetail = null;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail useDetail) {
        this.userDetail = useDetail;
    }

    public long getPeerId() {
        return peerId;
    }

    public Boolean getVerification() {
        return verification;
    }

    public long getGroupId() {
        return groupId;
    }
}
