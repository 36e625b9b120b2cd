/*
 * Hosts one of three password-recovery fragments, chosen by an integer type from the launch intent
 * or saved state. The type is written back in onSaveInstanceState, and a type of zero or less
 * closes the screen. The fragment is added only on first creation, because after recreation the
 * fragment manager restores it.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.EmailFindPwdFragment;
import com.fenvilin.letalk.ui.fragment.PhoneFindPwdFragment;
import com.fenvilin.letalk.ui.fragment.ProblemFindPwdFragment;

public class FindPasswordActivity extends BaseActivity {

    public String userAccount;
    public String userPassword;

    private int findPasswordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent!=null&&intent.hasExtra("FIND_PASSWORD_TYPE")){
            findPasswordType = intent.getIntExtra("FIND_PASSWORD_TYPE",0);
        }
        // Saved state is read after the intent, so after recreation the stored type wins.
        if(savedInstanceState!=null&&savedInstanceState.containsKey("FIND_PASSWORD_TYPE")){
            findPasswordType = savedInstanceState.getInt("FIND_PASSWORD_TYPE");
        }
        // finish does not return, so execution goes on; with a type of zero or less, no switch
        // case matches and no fragment is added.
        if(findPasswordType<=0){
            finish();
        }
        if(savedInstanceState==null){
            showFindPasswordFragment();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    // 1: phone, 2: email, 3: security question
    private void showFindPasswordFragment(){
        // Each case replaces the container with push animations and puts the transaction on the
        // back stack; any other type adds nothing.
        switch (findPasswordType){
            case 1:{
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_right_in,R.anim.push_right_out);
                Fragment fragment = new PhoneFindPwdFragment();
                transaction.replace(R.id.fragment_container,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
            case 2:{
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_right_in,R.anim.push_right_out);
                Fragment fragment = new EmailFindPwdFragment();
                transaction.replace(R.id.fragment_container,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
            case 3:{
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_right_in,R.anim.push_right_out);
                Fragment fragment = new ProblemFindPwdFragment();
                transaction.replace(R.id.fragment_container,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("FIND_PASSWORD_TYPE",findPasswordType);
    }



    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the animations passed in and always uses the fade pair.
        super.overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
    }

    @Override
    public void onBackPressed() {
        // The first fragment is itself on the back stack, so popping it would leave an empty
        // container; with one entry or none, the activity finishes instead.
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }else {
            finish();
        }
    }
}
