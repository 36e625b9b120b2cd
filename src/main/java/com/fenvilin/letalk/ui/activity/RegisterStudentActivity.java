/*
 * Unpacks the invitation data for a student registration from the launch intent and shows the
 * information-check fragment in the shared container. Without the DATA parcel the activity
 * finishes at once. Back presses pop the back stack, and finish when it is empty.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.RegisterInvitationInfo;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.CheckInformationFragment;

import java.util.ArrayList;

public class RegisterStudentActivity extends BaseActivity {

    public String invitationCode;
    /**
     * Filled from the parcel's questions list; starts empty on each new instance, so onCreate's
     * addAll does not accumulate.
     */
    public ArrayList<String> studentNames = new ArrayList<>();

    public String className;
    public String classCode;

    CheckInformationFragment checkInfoFragment = new CheckInformationFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RegisterInvitationInfo registerInvitationInfo = getIntent().getParcelableExtra("DATA");
        if (registerInvitationInfo == null) {
            finish();
            return;
        }

        // className takes the parcel's schoolName, and classCode takes its className.
        className = registerInvitationInfo.schoolName;
        classCode = registerInvitationInfo.className;
        studentNames.addAll(registerInvitationInfo.questions);
        invitationCode = getIntent().getStringExtra("invitationCode");

        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            FragmentTransaction frT = getSupportFragmentManager().beginTransaction();
            frT.add(R.id.fragment_container, checkInfoFragment);
            frT.commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    public void onBackPressed() {
        // The initial fragment has no back stack entry, so with a count of 0 back finishes the
        // activity.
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
