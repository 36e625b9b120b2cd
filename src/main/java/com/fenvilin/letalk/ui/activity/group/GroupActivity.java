package com.fenvilin.letalk.ui.activity.group;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.group.GroupListFragment;

/**
 * 我的群组: hosts GroupListFragment; LEFT_TITLE, KEY_SEND_MSG_TYPE and KEY_TRANSPOND_CONTENT pass through to it.
 */
public class GroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(null, true);
        // The fragment reads its extras from this activity's intent.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new GroupListFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }
}
