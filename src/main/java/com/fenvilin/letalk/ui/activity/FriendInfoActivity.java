/*
 * Hosts FriendInfoFragment for one peer and holds state the fragment can read through the public
 * getters: peer id, group id, a nullable verification flag and a UserDetail. readState restores
 * these from saved state, lets launch-intent extras override them, then adds the fragment unless
 * one is already in the container. onSaveInstanceState writes them back, and writes the user
 * detail and verification flag only when they are non-null.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.ActivityBinding;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.FriendInfoFragment;

/**
 *  好友信息Activity(数据绑定)
 */
public class FriendInfoActivity extends BaseDataBindingActivity<ActivityBinding> {

    private long peerId;
    private long groupId;
    private Fragment infoFragment;
    /**
     * A Boolean so it can stay null when neither saved state nor the intent supplies it.
     */
    private Boolean verification;

    /**
     * True when any value came from saved state; it decides how the fragment transaction is
     * committed.
     */
    private boolean restoringState;
    /**
     * Filled only from saved state or through setUserDetail, and cleared in onDestroy.
     */
    private UserDetail userDetail;


    @Override
    protected void readState(Bundle savedInstanceState) {
        restoringState = false;
        setToolbar(null,true);

        if(savedInstanceState!=null&&savedInstanceState.containsKey("key_peerid")){
            restoringState = true;
            peerId = savedInstanceState.getLong("key_peerid");
        }

        if(savedInstanceState!=null&&savedInstanceState.containsKey("key_groupid")){
            restoringState = true;
            groupId = savedInstanceState.getLong("key_groupid");
        }

        if(savedInstanceState!=null&&savedInstanceState.containsKey("EXTRA_VERIFICATION")){
            restoringState = true;
            verification = savedInstanceState.getBoolean("EXTRA_VERIFICATION");
        }

        if(savedInstanceState!=null&&savedInstanceState.containsKey("USER_DETAIL")){
            restoringState = true;
            userDetail = savedInstanceState.getParcelable("USER_DETAIL");
        }


        // Intent extras are read after saved state, so they override the restored peer, group and
        // verification values.
        Intent intent = this.getIntent();
        if(intent!=null&&intent.hasExtra("key_peerid")){
            peerId = intent.getLongExtra("key_peerid",-1);
        }

        if(intent!=null&&intent.hasExtra("key_groupid")){
            groupId = intent.getLongExtra("key_groupid",-1);
        }

        if(intent!=null&&intent.hasExtra("EXTRA_VERIFICATION")){
            verification = intent.getBooleanExtra("EXTRA_VERIFICATION",false);
        }

        // peerId starts at 0, so only a negative id from the intent or saved state closes the
        // screen; showInfoFragment then returns early because the activity is finishing.
        if(peerId<0){
            finish();
        }
        showInfoFragment();
    }

    @Override
    protected void onInvalidState(Bundle savedInstanceState) {
        finish();
    }

    @Override
    protected int getBindingLayoutId() {
        return R.layout.activity_databinding_container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("key_peerid",peerId);
        outState.putLong("key_groupid",groupId);
        if(userDetail!=null){
            outState.putParcelable("USER_DETAIL",userDetail);
        }
        if(verification!=null){
            outState.putBoolean("EXTRA_VERIFICATION",verification);
        }
    }




    public void showInfoFragment() {
        // isDestroyed exists only from API 17, so older versions rely on the isFinishing check
        // alone.
        if(isFinishing()||Build.VERSION.SDK_INT >=17 &&this.isDestroyed()){
            return;
        }
        if(infoFragment==null){
            // After recreation, the fragment manager has already put the fragment back in the
            // container, so it is reused rather than added twice.
            infoFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if(infoFragment==null){
            infoFragment = new FriendInfoFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container,infoFragment);
            Bundle bundle = new Bundle();
            // Only the peer id goes in as an argument; the rest stays on the activity for the
            // getters.
            bundle.putLong("key_peerid",peerId);
            infoFragment.setArguments(bundle);
            transaction.addToBackStack(null);
            // after a restore the state may already be saved, so a plain commit could throw
            if(restoringState){
                transaction.commitAllowingStateLoss();
            }else {
                transaction.commit();
            }
        }
    }





    @Override
    public void onBackPressed() {
        // The fragment was added to the back stack, so popping the last entry would leave an empty
        // container; the activity finishes instead.
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }else {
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

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public long getPeerId() {
        return peerId;
    }

    public Boolean  getVerification() {
        return verification;
    }

    public long getGroupId() {
        return groupId;
    }
}
