package com.fenvilin.letalk.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.utils.StringUtils;

/**
 * Base of the plain fragments: title, keyboard and lifetime helpers over the host activity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The fragment's own toolbar, else the host activity's (the view with id toolbar), or null when
     * neither has one; set when the view is created.
     */
    protected Toolbar toolbar;

    /**
     * A fragment that defines an options menu has it shown in the host's toolbar. One that defines
     * none leaves the host's menu alone: showing or hiding it does not rebuild the host's menu.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setHasOptionsMenu(getClass().getMethod("onCreateOptionsMenu", Menu.class, MenuInflater.class)
                    .getDeclaringClass() != Fragment.class);
        } catch (NoSuchMethodException e) {
            // Never thrown: Fragment declares the method.
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View own = view.findViewById(R.id.toolbar);
        View bar = own != null || getActivity() == null ? own : getActivity().findViewById(R.id.toolbar);
        toolbar = bar instanceof Toolbar ? (Toolbar) bar : null;
        // A toolbar in the fragment's own layout is the bar its options menu shows in, unless the
        // host's theme gives the window a bar of its own.
        if (own == toolbar && toolbar != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity host = (AppCompatActivity) getActivity();
            if (!host.getDelegate().hasWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR)) {
                host.setSupportActionBar(toolbar);
                StringUtils.applyToolbarStyle(toolbar, host);
                host.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * True while the fragment is attached and its view exists. Also read from worker threads
     * before they post results back.
     */
    protected boolean isViewAvailable() {
        return isAdded() && getActivity() != null && getView() != null;
    }

    /**
     * Same test as the base activities: attached to an activity that is neither finishing nor
     * destroyed.
     */
    protected boolean isActivityAlive() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /**
     * Shows the title in the host's toolbar title view, or as the activity title when the host
     * has none.
     */
    protected void setTitle(String title) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View titleView = activity.findViewById(R.id.toolbar_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        } else {
            activity.setTitle(title);
        }
    }

    protected void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    protected void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the host activity, when there is one.
     */
    protected void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
