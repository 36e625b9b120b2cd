package com.fenvilin.letalk.ui.activity.oa.form;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.oa.FormHandleFragment;

/**
 * The approval forms: three tabs, each a FormHandleFragment with its "form_status" (0 the forms
 * I sent, 1 those waiting for me, 2 those I handled).
 */
public class FormMainActivity extends BaseActivity {

    private static final int[] TAB_TITLES = {R.string.form_tab_send, R.string.form_tab_pending, R.string.form_tab_done};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_form_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        setToolbarTitle(getString(R.string.form_main_title), false);
        TabLayout tabs = (TabLayout) findViewById(R.id.form_tabs);
        for (int title : TAB_TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null) {
            showList(0);
        }
    }

    private void showList(int formStatus) {
        Fragment fragment = new FormHandleFragment();
        Bundle args = new Bundle();
        args.putInt("form_status", formStatus);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.form_container, fragment).commit();
    }
}
