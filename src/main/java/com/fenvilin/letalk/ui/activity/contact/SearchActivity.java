/*
 * Hosts a search screen whose content comes from the tt_fragment_activity_search layout; onCreate
 * only sets a null toolbar title with the flag true, and onDestroy only calls the base class.
 */
package com.fenvilin.letalk.ui.activity.contact;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;

public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(null,true);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_fragment_activity_search;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
