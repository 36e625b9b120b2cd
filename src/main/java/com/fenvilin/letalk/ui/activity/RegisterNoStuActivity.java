/*
 * Unpacks the invitation data for a non-student registration from the launch intent into public
 * fields and shows the information-check fragment. Without the DATA parcel the activity finishes
 * at once. On recreation it keeps the restored fragment instead of adding a new one. Back presses
 * pop the back stack, and finish when it is empty.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.InvitationCodeInfoNoStu;
import com.fenvilin.letalk.http.entity.RegisterInvitationInfo;
import com.fenvilin.letalk.http.entity.RoleChoice;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.CheckInformationNoStuFragment;

import java.util.ArrayList;
import java.util.List;

public class RegisterNoStuActivity extends BaseActivity {
    /**
     * Read from the "invitationCode" extra; null if that extra is absent.
     */
    public String invitationCode;
    public String inviteCodeExtra;
    public String inviteCodeOwner;

    /**
     * Created together with the activity; added in onCreate on first creation, and replaced by
     * the restored instance after recreation.
     */
    public CheckInformationNoStuFragment checkInfoFragment = new CheckInformationNoStuFragment();

    /**
     * Replaced by the parcel's department list in onCreate; the empty list only remains if
     * onCreate finishes early.
     */
    public List<InvitationCodeInfoNoStu> invitationCodeInfos = new ArrayList<>();
    public String schoolName;
    /**
     * Replaced by the parcel's role list in onCreate, like the departments.
     */
    public List<RoleChoice> roleChoices = new ArrayList<>();

    public int pageWidth;
    public int pageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RegisterInvitationInfo registerInvitationInfo = getIntent().getParcelableExtra("DATA");
        // Without the parcel nothing is unpacked and no fragment is added.
        if (registerInvitationInfo == null) {
            finish();
            return;
        }

        invitationCodeInfos = registerInvitationInfo.departments;
        roleChoices = registerInvitationInfo.roles;

        schoolName = registerInvitationInfo.schoolName;

        invitationCode = getIntent().getStringExtra("invitationCode");

        // On first creation the field's fragment is added without a back stack entry.
        if (savedInstanceState == null) {
            FragmentTransaction frT = getSupportFragmentManager().beginTransaction();
            frT.add(R.id.fragment_container, checkInfoFragment);
            frT.commit();
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Keeps the field and the displayed fragment the same object, as long as the container
            // holds the expected type.
            if (restored instanceof CheckInformationNoStuFragment) {
                checkInfoFragment = (CheckInformationNoStuFragment) restored;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    public void onBackPressed() {
        // The first fragment is not on the back stack, so a count of 0 means it is showing and
        // back finishes.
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
