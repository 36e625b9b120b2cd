/*
 * Base fragment that builds one root view with a top bar, a search bar and dividers in onCreate
 * and returns that same view from onCreateView. All bar texts, icons and search widgets start
 * hidden for subclasses to show. leftTitle survives recreation through the saved-state bundle, and
 * fragment arguments win when both hold it. Resume and pause report page start and end to
 * MobclickAgent under the class's simple name plus "_Page".
 */
package com.fenvilin.letalk.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.umeng.analytics.MobclickAgent;

public abstract class LeTalkBaseFragment extends Fragment {
    protected ViewGroup rootView;
    protected ViewGroup topBar;
    protected ImageView leftIcon;
    protected ImageView rightIcon;
    protected TextView leftTextView;
    protected TextView rightTextView;
    protected TextView titleView;
    protected TextView searchText;
    protected SearchEditText searchView;
    protected RelativeLayout leftContainer;
    protected FrameLayout searchBar;
    protected FrameLayout rightContainer;
    protected View topDivider;
    protected View bottomDivider;

    /**
     * Text for the left side, restored in onCreate and saved in onSaveInstanceState only when it
     * is not empty.
     */
    protected String leftTitle;

    protected float dimAlpha = 0.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated in onCreate rather than onCreateView, so the same view outlives view recreation
        // and is handed back each time.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.tt_fragment_base, null);
        topBar = (ViewGroup) rootView.findViewById(R.id.topbar);
        titleView = (TextView) rootView.findViewById(R.id.base_fragment_title);
        leftTextView = (TextView) rootView.findViewById(R.id.left_txt);
        rightTextView = (TextView) rootView.findViewById(R.id.right_txt);
        leftIcon = (ImageView) rootView.findViewById(R.id.left_btn);
        rightIcon = (ImageView) rootView.findViewById(R.id.right_btn);
        searchView = (SearchEditText) rootView.findViewById(R.id.chat_title_search);
        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        leftContainer = (RelativeLayout) rootView.findViewById(R.id.top_left_container);
        searchBar = (FrameLayout) rootView.findViewById(R.id.searchbar);
        rightContainer=(FrameLayout) rootView.findViewById(R.id.rl_right_container);
        topDivider = rootView.findViewById(R.id.v_line1);
        bottomDivider = rootView.findViewById(R.id.v_line2);
        titleView.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        leftIcon.setVisibility(View.GONE);
        leftTextView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        // Saved state is read first and arguments second, so a LEFT_TITLE argument overwrites a
        // saved one.
        if (savedInstanceState != null && savedInstanceState.containsKey("LEFT_TITLE")) {
            this.leftTitle = savedInstanceState.getString("LEFT_TITLE");
        }
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("LEFT_TITLE")) {
            this.leftTitle = bundle.getString("LEFT_TITLE");
        }
    }

    //复用缓存的根视图前，先将其从原父控件中移除
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null or empty title is not saved, so on recreation onCreate keeps only what the
        // arguments give.
        if (!TextUtils.isEmpty(leftTitle))
            outState.putString("LEFT_TITLE", leftTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: a subclass named ContactFragment is tracked as "ContactFragment_Page", and
        // onPause ends the same name.
        MobclickAgent.onPageStart(getClass().getSimpleName()+"_Page");
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName()+"_Page");
    }

}
