/*
 * Hosts ChooseManageClazzFragment for picking classes, opening it with a cancel label once the
 * base class reports that the content is ready. It also keeps a map from grade id to that grade's
 * classes, which is filled and read through its public accessors. It closes itself through
 * checkFinish, and back finishes it when the back stack holds only the first fragment.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.ActivityBinding;
import com.fenvilin.letalk.protobuf.entity.GradeClassInfo;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.ChooseManageClazzFragment;
import com.fenvilin.letalk.ui.fragment.ShowNothingView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClazzSelecteActivity extends BaseDataBindingActivity<ActivityBinding> {

    /**
     * The LinkedHashMap keeps grades in insertion order. Putting an existing grade id replaces its
     * list but keeps its original position.
     */
    private Map<String, List<GradeClassInfo>> classesByGrade = new LinkedHashMap<>();
    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        showChooserFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_container;
    }

    @Override
    protected void checkFinish(Bundle savedInstanceState) {
        // isDestroyed exists only from API 17, so on older versions the check relies on
        // isFinishing alone.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            finish();
        }
    }

    private void showChooserFragment() {
        contentFragment = new ChooseManageClazzFragment();

        if (isActivityValid()) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            transaction.add(R.id.fragment_container, contentFragment != null ? contentFragment : new ShowNothingView());

            Bundle bundle = new Bundle();
            bundle.putString("LEFT_TITLE", getString(R.string.tt_cancel));
            // The arguments are set after add but before commit, and the transaction only runs
            // after commit, so the fragment has LEFT_TITLE when it is attached.
            contentFragment.setArguments(bundle);
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    @Override
    public void overridePendingTransition(int in, int out) {
        super.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public Map<String, List<GradeClassInfo>> getAllClassesByGrade() {
        // Returns the map itself rather than a copy, so a caller's changes affect what later
        // lookups see.
        return classesByGrade;
    }

    public void putClassesForGrade(String gradeId, List<GradeClassInfo> classInfos) {
        classesByGrade.put(gradeId, classInfos);
    }

    public List<GradeClassInfo> getClassesForGrade(String id) {
        // Returns null for a grade id that was never put.
        return classesByGrade.get(id);
    }

    @Override
    public void onBackPressed() {
        // The chooser fragment is the first back-stack entry, so with a count of 1 the activity
        // finishes instead of popping to an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
