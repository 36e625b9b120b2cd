/*
 * Shows the friend-request list by placing a ContactNewFriendFragment in the toolbar layout's
 * container when the activity is first created.
 */
package com.fenvilin.letalk.ui.activity.contact;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.contact.ContactNewFriendFragment;

/**
 * 新的朋友: hosts ContactNewFriendFragment (friend requests).
 */
public class NewFriendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        // The fragment reads its extras from this activity's intent.
        if (savedInstanceState == null) {
            // Runs only without saved state, because on recreation the fragment manager restores
            // the fragment already added and a second copy would stack on it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ContactNewFriendFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the fragment_container view that the transaction replaces.
        return R.layout.activity_toolbar_container;
    }
}
