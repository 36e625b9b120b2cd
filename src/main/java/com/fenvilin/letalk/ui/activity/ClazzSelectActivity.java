/*
 * Hosts a class-picking fragment in a single container and holds a grade-to-classes cache that
 * code with a reference to this activity can read and fill. When the base class reports data
 * loaded, the fragment is added; on a data error the activity closes unless it is already going
 * away.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ContainerActivityBinding;
import com.fenvilin.letalk.protobuf.entity.GradeClassInfo;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.ChooseManageClazzFragment;
import com.fenvilin.letalk.ui.fragment.ShowNothingView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClazzSelectActivity extends BaseDataBindingActivity<ContainerActivityBinding> {

    private Fragment fragment;
    /**
     * LinkedHashMap keeps grades in the order they were first put, and putting an existing grade
     * id replaces its list.
     */
    private Map<String, List<GradeClassInfo>> classesByGrade = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        showFragment();
    }


    @Override
    protected void onDataError(Bundle saveInstanceState) {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }


    private void showFragment(){
        fragment = new ChooseManageClazzFragment();
        if(isActivityAlive()){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.fragment_container, fragment != null ? fragment: new ShowNothingView());
            Bundle args = new Bundle();
            args.putString("LEFT_TITLE", getString(R.string.tt_cancel));
            // Arguments are attached before commit, so the fragment has them by the time it is
            // attached.
            fragment.setArguments(args);
            // This first fragment is itself a back-stack entry, which is why onBackPressed pops
            // only above one entry.
            trans.addToBackStack(null);
            trans.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry left, popping would leave an empty container, so the activity finishes
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public Map<String, List<GradeClassInfo>> getClassesByGrade() {
        return classesByGrade;
    }

    public void putClasses(String gradeId, List<GradeClassInfo> gradeClassInfos) {
        this.classesByGrade.put(gradeId, gradeClassInfos);
    }

    /**
     * Returns null for a grade id that was never put.
     */
    public List<GradeClassInfo> getClasses(String gradeId) {
        return this.classesByGrade.get(gradeId);
    }
}
