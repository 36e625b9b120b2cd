/*
 * Shows the class contact list by placing a ContactClassFragment in the plain container layout on
 * first creation. Unlike the toolbar-hosting screens, it does no toolbar setup of its own.
 */
package com.fenvilin.letalk.ui.activity.lesson;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.contact.ContactClassFragment;

/**
 * 班级通讯录: hosts ContactClassFragment, which reads CLS_AND_GRADE_TYPE and the other extras
 * from this activity's intent.
 */
public class ClassContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, since the fragment manager then restores the fragment that was
        // already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ContactClassFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }
}
