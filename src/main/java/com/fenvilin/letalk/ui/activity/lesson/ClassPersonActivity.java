package com.fenvilin.letalk.ui.activity.lesson;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.lesson.ClassPersonFragment;

/**
 * 班级成员: hosts ClassPersonFragment, which reads the class ("CLASS_INFO"), its type
 * ("CLS_AND_GRADE_TYPE"), the session key and any content to forward from this intent.
 */
public class ClassPersonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ClassPersonFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toolbar_container;
    }
}
