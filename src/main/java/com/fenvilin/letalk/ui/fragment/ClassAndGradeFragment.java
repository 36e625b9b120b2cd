/*
 * Hosts a three-tab class picker whose pages report a tapped class back to this fragment. onCreate
 * reads the session key, type and forwarded chat records from the host activity's intent, with
 * saved state overriding the last two. onViewCreated then sets the title, binds views and, when
 * online, builds the pager of ClassFragment, ClassAdminiFragment and ClassChooseFragment. A tapped
 * class opens ClassPersonActivity with the same context extras under request code 1. When that
 * activity returns RESULT_OK for code 1, the host activity is finished with RESULT_OK, so the
 * result passes back to whoever opened this screen.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatRecordEntity;
import com.fenvilin.letalk.datebase.entity.ChatSession;
import com.fenvilin.letalk.http.entity.ClassInfo2;
import com.fenvilin.letalk.imservice.manager.GroupManager2;
import com.fenvilin.letalk.ui.activity.ClassPersonActivity;
import com.fenvilin.letalk.ui.adapter.ClassRingVpAdapter;
import com.fenvilin.letalk.ui.widget.CustomViewPager;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 班级选择
 */
public class ClassAndGradeFragment extends BaseFragment implements ClassAdminiFragment.ClassSelectListener, ClassChooseFragment.OnClassSelectedListener, ClassFragment.OnClassSelectedListener {


    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private EmptyView emptyView;
    private FrameLayout progressBar;
    private LinearLayout contentLayout;

    //数据
    private String sessionKey;
    private ClassRingVpAdapter pagerAdapter;

    /**
     * 类型，取自 CLS_AND_GRADE_TYPE
     */
    private int gradeType = 0;

    /**
     * 转发的内容
     */
    private ArrayList<? extends ChatRecordEntity> transpondContent = new ArrayList<>();



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an attached activity, because every value here comes from the activity's
        // intent.
        Intent intent = getActivity().getIntent();
        sessionKey = intent.getStringExtra("chat_session_key");
        if (intent.hasExtra("CLS_AND_GRADE_TYPE")) {
            // hasExtra guards the read, so gradeType keeps its default 0 when the extra is absent;
            // the fallback 1 applies only to an extra that is present but not an int.
            gradeType = intent.getIntExtra("CLS_AND_GRADE_TYPE", 1);
        }
        // This is read after the intent, so a saved value wins on recreation; onSaveInstanceState
        // always writes this key, so a recreated instance takes its type from the bundle.
        if (savedInstanceState != null && savedInstanceState.containsKey("CLS_AND_GRADE_TYPE")) {
            gradeType = savedInstanceState.getInt("CLS_AND_GRADE_TYPE", 1);
        }
        if (intent.hasExtra("KEY_TRANSPOND_CONTENT")) {
            transpondContent = (ArrayList<? extends ChatRecordEntity>) intent.getSerializableExtra("KEY_TRANSPOND_CONTENT");
        }
        // The saved bundle holds this key only when the list was non-empty, so an empty list falls
        // back to whatever the intent carried.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_TRANSPOND_CONTENT")) {
            transpondContent = (ArrayList<? extends ChatRecordEntity>) savedInstanceState.getSerializable("KEY_TRANSPOND_CONTENT");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_and_grade, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle();
        initViews(view);
        // initViews must run before checkNetworkAndLoad, which touches progressBar, emptyView and
        // contentLayout; the reverse order would dereference null fields.
        checkNetworkAndLoad();
    }

    private void updateTitle() {
        setTitle(getString(R.string.address_book_of_class));

        // The default title above stays unless gradeType is 2, a session key was passed and
        // GroupManager2 returns that session; session types 4 and 1 then get one title and every
        // other type gets the add-member title.
        if (gradeType == 2 && !TextUtils.isEmpty(sessionKey)) {
            ChatSession session = GroupManager2.getInstance().getSession(sessionKey);
            if (null != session) {
                int sessionType = session.getSessionType();
                if (sessionType == 4 ||
                        sessionType == 1) {

                    setTitle(getString(R.string.address_book_class_grade_create_group));
                } else {
                    //群添加成员

                    setTitle(getString(R.string.group_of_add_member));
                }
            }
        }

    }

    /**
     * 初始化view
     */
    private void initViews(View view) {

        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        viewPager = (CustomViewPager) view.findViewById(R.id.vPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_title);
        emptyView = (EmptyView) view.findViewById(R.id.emptyview);
        progressBar = (FrameLayout) view.findViewById(R.id.progress_bar);

        viewPager.setScanScroll(false);

    }


    /**
     * 检查网络并加载数据
     */
    private void checkNetworkAndLoad() {

        // When offline the pager is never built and nothing in this class retries; the error view
        // stays until the fragment's view is created again.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showNetworkError();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        loadFragments();

    }

    /**
     * 加载fragment页
     */
    private void loadFragments() {

        //数据
        SparseArray<Fragment> fragments = new SparseArray<>();
        SparseArray<String> labels = new SparseArray<>();

        //创建fragment
        ClassFragment classFragment = new ClassFragment();
        ClassAdminiFragment classAdminiFragment = new ClassAdminiFragment();
        ClassChooseFragment classChooseFragment = new ClassChooseFragment();

        // Each child gets this fragment as its listener before it enters the pager, since a child
        // drops taps while its listener is null.
        classFragment.setListener(this);
        classAdminiFragment.setListener(this);
        classChooseFragment.setListener(this);

        // Keys 0, 1 and 2 set the tab order and must match the label keys below.
        fragments.put(0, classFragment);
        fragments.put(1, classAdminiFragment);
        fragments.put(2, classChooseFragment);

        labels.put(0, getString(R.string.class_address_book_all_class));
        labels.put(1, getString(R.string.class_address_book_admin_class));
        labels.put(2, getString(R.string.class_address_book_choose_class));


        //viewpager加载
        if (pagerAdapter == null) {
            // The adapter is built once, on this fragment's child fragment manager, and later calls
            // only swap its data.
            pagerAdapter = new ClassRingVpAdapter(getChildFragmentManager(), fragments, labels);
        } else {
            pagerAdapter.setData(fragments, labels);
        }

        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not tear
        // down any child's view.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager creates the tab views from the adapter's titles, so setTabMargins has
        // to come after it or it would find no tabs to adjust.
        tabLayout.setupWithViewPager(viewPager);


        //设置间隔
        int tabLeftMargin = DensityUtils.dip2px(getActivity(), 20);
        int tabRightMargin = DensityUtils.dip2px(getActivity(), 5);
        setTabMargins(tabLayout, tabLeftMargin, tabRightMargin);

        //显示页面
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The progress bar shown in checkNetworkAndLoad is hidden again within the same call,
        // because the pages are set up synchronously and each child fetches its own data.
        progressBar.setVisibility(View.GONE);
    }



    private void showNetworkError() {

        emptyView.setEmptyImage(R.drawable.network_no);
        emptyView.setEmptyTitle(R.string.network_err_oh_dear);
        emptyView.setVisibility(View.VISIBLE);

        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * 重新设置tablayout 之间的间隔
     *
     * @param tabs         TabLayout
     * @param leftInDp     最左边距
     * @param rightInDp    每个tab之间间隔
     */
    public void setTabMargins(TabLayout tabs, int leftInDp, int rightInDp) {
        // The first child of the TabLayout is the strip that holds one view per tab; if it is not
        // a ViewGroup, nothing changes and no relayout is requested.
        View tabStrip = tabs.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            int childCount = ((ViewGroup) tabStrip).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View tabView = tabStripGroup.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    // For three tabs with outer value L and inner value R: tab 0 gets L/R, tab 1
                    // gets R/R and tab 2 gets R/L, so the outer edges get L and adjacent tabs sit
                    // 2R apart. A single tab takes this first branch and gets L/R.
                    if (i == 0) {
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = leftInDp;
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = rightInDp;
                    } else if (i == childCount - 1) {
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = rightInDp;
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = leftInDp;
                    } else {
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = rightInDp;
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = rightInDp;
                    }
                }
            }
            // The margins were changed in place on the existing layout params, so a layout pass is
            // requested for them to take effect.
            tabs.requestLayout();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CLS_AND_GRADE_TYPE", gradeType);
        // A null or empty list is not written, and onCreate then keeps the intent's value.
        if (transpondContent != null && !transpondContent.isEmpty()) {
            outState.putSerializable("KEY_TRANSPOND_CONTENT", transpondContent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            // Only code 1, the one onClassSelected uses, closes this screen; a cancelled or other
            // result leaves the picker open.
            if (requestCode == 1) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClassSelected(ClassInfo2 classInfo) {
        // Sends the chat session key, type and forwarded records under the same keys onCreate
        // reads, plus the chosen class, so ClassPersonActivity receives the same context.
        Intent intent = new Intent(getActivity(), ClassPersonActivity.class);
        intent.putExtra("chat_session_key", sessionKey);
        intent.putExtra("CLASS_INFO", classInfo);
        intent.putExtra("CLS_AND_GRADE_TYPE", gradeType);
        if (transpondContent != null && !transpondContent.isEmpty()) {
            intent.putExtra("KEY_TRANSPOND_CONTENT", transpondContent);
        }
        startActivityForResult(intent, 1);
    }
}
