/*
 * Holds the data for the non-student verification step and hosts CheckInformationNoStuFragment in
 * a container layout. onCreate copies the department list, role list and school name from the
 * RegisterInvitationInfo parcel under "DATA" into public fields, along with the "invitationCode"
 * string extra. Without the parcel it finishes. selectedRole, selectedGrade, organizationName and
 * organizationCode are not assigned here and start as 0 or null.
 */
package com.fenvilin.letalk.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.InvitationCodeInfoNoStu;
import com.fenvilin.letalk.http.entity.contact.RegisterInvitationInfo;
import com.fenvilin.letalk.http.entity.contact.RoleChoice;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.login.CheckInformationNoStuFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 验证信息 非学生
 */
public class RegisterNoStuActivity extends BaseActivity {

    /**
     * 验证信息
     */
    public CheckInformationNoStuFragment checkInformationFragment = new CheckInformationNoStuFragment();

    public String userName;
    public String invitationCode;
    public List<InvitationCodeInfoNoStu> invitationCodeInfos = new ArrayList<>();
    public List<RoleChoice> roleChoices = new ArrayList<>();
    public int selectedRole;
    public int selectedGrade;
    public String organizationName;
    public String organizationCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getIntent() is dereferenced directly, so the activity expects to be started with an
        // intent.
        RegisterInvitationInfo registerInvitationInfo = intent.getParcelableExtra("DATA");
        if (null == registerInvitationInfo) {
            // Finishing here also skips adding the fragment.
            finish();
        } else {
            // These assignments replace the empty lists created at field initialization with the
            // parcel's own list objects.
            invitationCodeInfos = registerInvitationInfo.depList;

            roleChoices = registerInvitationInfo.roleList;
            userName = registerInvitationInfo.schoolName;
            invitationCode = intent.getStringExtra("invitationCode");

            // After recreation the restored fragment is a different instance from the one in
            // checkInformationFragment. That field is newly created with each activity instance
            // and never attached.
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added without addToBackStack, so the back stack starts empty.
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
        // Only fragments pushed later with addToBackStack count here. At 0 the initial fragment is
        // showing, and back finishes the activity.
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
