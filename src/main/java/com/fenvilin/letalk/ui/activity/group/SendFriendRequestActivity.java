package com.fenvilin.letalk.ui.activity.group;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.contact.SendFriendRequestFragment;

/**
 * 好友验证: hosts SendFriendRequestFragment, which reads USER_ID from this intent.
 */
public class SendFriendRequestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        // The fragment reads its extras from this activity's intent.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SendFriendRequestFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toolbar_container;
    }
}
