package com.fenvilin.letalk.ui.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.relationship.RelatedChildFragment;
import com.fenvilin.letalk.ui.fragment.relationship.RelatedParentFragment;

/**
 * 关联绑定: the parent-child relations of the user. "type" 1 (my parents, from the student's
 * row or letalk://my/myparent) shows RelatedParentFragment; the other types (my children, binding
 * a child) show RelatedChildFragment, whose bind flow opens in the same container.
 */
public class RelatedBindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getIntExtra("type", -1) == 1
                    ? new RelatedParentFragment() : new RelatedChildFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }
}
