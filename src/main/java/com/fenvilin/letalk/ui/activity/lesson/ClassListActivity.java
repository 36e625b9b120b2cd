/*
 * Hosts ClassListFragment in the plain container layout and exposes the starting intent's page
 * title and list of names through two public getters.
 */
package com.fenvilin.letalk.ui.activity.lesson;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.lesson.ClassListFragment;

import java.util.List;

/**
 * 班级/科目列表: hosts ClassListFragment with the title ("class_title") and the names
 * ("class_content") its starter puts in the intent.
 */
public class ClassListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on a fresh start, because a recreated activity gets its fragment back from
        // the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ClassListFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    /**
     * Returns null when the starter put no "class_content" list in the intent.
     */
    public List<String> getClassNames() {
        return getIntent().getStringArrayListExtra("class_content");
    }

    /**
     * Null when no "class_title" extra was supplied.
     */
    public String getPageTitle() {
        return getIntent().getStringExtra("class_title");
    }
}
