/*
 * Holds the data for the student verification step and hosts CheckInformationFragment in a
 * container layout. onCreate takes the school name, class name and question list from the
 * RegisterInvitationInfo parcel under "DATA", plus the "invitationCode" string extra, into fields.
 * Without the parcel it finishes without adding the fragment. The fragment is added only on first
 * creation and kept off the back stack, so back pops any later entries and finishes at zero.
 */
package com.fenvilin.letalk.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.RegisterInvitationInfo;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.login.CheckInformationFragment;

import java.util.ArrayList;

/**
 * Describe: 验证信息-学生
 */
public class RegisterStudentActivity extends BaseActivity {

    /**
     * 验证信息 学生
     */
    CheckInformationFragment checkInformationFragment = new CheckInformationFragment();

    public String invitationCode;
    public ArrayList<String> candidateNames = new ArrayList<>();
    public String schoolName;
    public String className;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        RegisterInvitationInfo registerInvitationInfo = intent.getParcelableExtra("DATA");
        if (null == registerInvitationInfo) {
            finish();
        } else {
            schoolName = registerInvitationInfo.schoolName;
            className = registerInvitationInfo.className;
            // The parcel's questions are copied into this list rather than shared. The list must
            // be non-null, since addAll on null throws a NullPointerException.
            candidateNames.addAll(registerInvitationInfo.questions);
            invitationCode = intent.getStringExtra("invitationCode");

            // On recreation the fragment manager restores the earlier fragment, and the
            // checkInformationFragment field then holds a fresh, unattached instance.
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_container,
                        checkInformationFragment);
                transaction.commit();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }


    @Override
    public void onBackPressed() {
        // A count of 0 means only the initial fragment, added without a back-stack entry, is
        // showing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }
}
