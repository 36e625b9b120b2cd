/*
 * Runs the first step of password recovery: three tabs (phone, email, security question) over a
 * ViewPager of input pages, with a sliding cursor image under the selected tab. The pages, the
 * selected tab index, the entered values and the cursor animation all live on the host
 * FindPasswordActivity, so this fragment reads and writes that shared state rather than holding
 * its own. The Next menu item calls verifyStep for the current tab, which validates the fields
 * locally and sends one of three check requests. Every request reports back to this fragment; on
 * success it stores the returned key and id on the activity and swaps in the reset-password
 * screen.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.a.o;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.config.ApiConstants;
import com.fenvilin.letalk.http.HttpClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.ui.activity.FindPasswordActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找回密码步骤1
 */
public class FindPasswordFragment extends BaseFragment implements HttpClient.ResponseListener {

    /**
     * Set in onCreateView and used by every lookup below, so initTabs only works after the view is
     * inflated.
     */
    private View rootView = null; //缓存Fragment view
    /**
     * Filled only in onAttach, and only when the host is a FindPasswordActivity; other hosts leave
     * it null.
     */
    private FindPasswordActivity activity;

    private ImageView cursorView; //动画图片
    private TextView phoneTab;  //手机
    private TextView emailTab;  //邮箱
    private TextView problemTab; //密保问题

    /**
     * Both are filled by initCursor and read when CursorPageListener is built, so initCursor must
     * run before initViewPager.
     */
    private int cursorWidth = 0; //游标宽度
    private int cursorOffset = 0; //偏移量

    private ViewPager viewPager; //页卡内容
    private List<Fragment> pageFragments; //Fragment集合

    /**
     * Held so the reset screen created by openResetPwd stays referenced after the transaction.
     */
    private Fragment resetPwdFragment;

    //初始化游标
    private void initCursor() {
        // Centres the cursor bitmap inside the first third of the screen. For example, a 1080 px
        // wide screen and a 200 px bitmap give (360 - 200) / 2 = 80 px of offset; the division by
        // 3 is integer, so 1081 px also gives 360.
        cursorView = (ImageView) rootView.findViewById(R.id.cursor);
        Bitmap cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line);
        cursorWidth = cursorBitmap.getWidth();//获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();//获取分辨率
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        cursorOffset = (screenWidth / 3 - cursorWidth) / 2;//计算偏移量
        Matrix cursorMatrix = new Matrix();
        cursorMatrix.postTranslate(cursorOffset, 0);
        // Moves the image inside its ImageView, so the ImageView's scale type must honour an image
        // matrix for this to show.
        cursorView.setImageMatrix(cursorMatrix);//设置初始位置
    }

    //初始化TextView
    private void initTabs() {
        phoneTab = (TextView) rootView.findViewById(R.id.Tv_find_by_phone);
        emailTab = (TextView) rootView.findViewById(R.id.Tv_find_by_email);
        problemTab = (TextView) rootView.findViewById(R.id.Tv_find_by_problem);

        // Phone is highlighted first; the setCurrentItem call below recolours through
        // onPageSelected if another tab was remembered.
        phoneTab.setTextColor(getActivity().getResources().getColor(R.color.color_4ea375));
        // Order matters: the cursor sizes are needed by the page listener that initViewPager
        // creates.
        initCursor();
        initViewPager();
        // Restores the tab stored on the activity without animating. Because the listener is
        // already attached, the page change recolours the tabs, and with old and new index equal
        // no new cursor animation is built.
        viewPager.setCurrentItem(activity.currentTab, false);

        //设置事件监听器
        phoneTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetTabColors();
                phoneTab.setTextColor(getActivity().getResources().getColor(R.color.color_4ea375));
                // setCurrentItem calls onPageSelected while activity.currentTab still holds the
                // old index, which the listener needs to choose the animation start; the
                // assignment after it repeats what the listener already stored.
                viewPager.setCurrentItem(0);
                activity.currentTab = 0;
            }
        });
        emailTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetTabColors();
                emailTab.setTextColor(getActivity().getResources().getColor(R.color.color_4ea375));
                viewPager.setCurrentItem(1);
                activity.currentTab = 1;
            }
        });
        problemTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetTabColors();
                problemTab.setTextColor(getActivity().getResources().getColor(R.color.color_4ea375));
                viewPager.setCurrentItem(2);
                activity.currentTab = 2;
            }
        });
    }

    /**
     * 初始化图片滑动相关内容
     */
    private void initViewPager() {
        // Page order is fixed at phone, email, question, so indices 0, 1 and 2 line up with the
        // tab clicks, verifyStep cases and the listener's switch.
        viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
        pageFragments = new ArrayList<Fragment>();

        // Page fragments already held by the activity are reused; a new instance is made only
        // where the activity field is null, and it is not stored back on the activity here.
        if (activity.phoneFindPwdFragment == null) {
            Fragment phoneFragment = new PhoneFindPwdFragment();
            pageFragments.add(phoneFragment);
        } else {
            pageFragments.add(activity.phoneFindPwdFragment);
        }

        if (activity.emailFindPwdFragment == null) {
            Fragment emailFragment = new EmailFindPwdFragment();
            pageFragments.add(emailFragment);
        } else {
            pageFragments.add(activity.emailFindPwdFragment);
        }

        if (activity.problemFindPwdFragment == null) {
            Fragment problemFragment = new ProblemFindPwdFragment();
            pageFragments.add(problemFragment);
        } else {
            pageFragments.add(activity.problemFindPwdFragment);
        }

        // Child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new VpAdapter(getChildFragmentManager(), pageFragments));
        viewPager.setOnPageChangeListener(new CursorPageListener());
    }

    private void setTitle() {
        this.setActionBarTitle("密码找回");
    }

    // 验证密保答案
    private void requestCheckQuestion() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The stored index is sent plus one, so index 0 goes out as question 1.
        params.put("question", activity.questionIndex + 1);
        params.put("lekeId", activity.lekeId);
        params.put("answer", activity.answer);

        // The number is the request's tag; passing this as listener routes the reply to
        // onRequestSuccess or onRequestFailure below.
        HttpClient.HttpRequest request = new HttpClient.HttpRequest(4112L, null);
        // An encoding failure is swallowed, so the user then gets neither a reply nor a message.
        try {
            HttpClient.getInstance().sendRequest(ApiConstants.BASE_URL, "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_verify_checkQuestion", JsonUtils.toJson(params), request, this);
        } catch (UnsupportedEncodingException e) {
            //Do nothing
        }
    }

    // 验证邮箱验证码
    private void requestCheckEmailCode() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", activity.email);
        params.put("code", activity.emailCode);
        // Same request pattern as the question check, with email and code as the payload.
        HttpClient.HttpRequest request = new HttpClient.HttpRequest(4104L, null);
        try {
            HttpClient.getInstance().sendRequest(ApiConstants.BASE_URL, "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_verify_checkEmailValidateCode", JsonUtils.toJson(params), request, this);
        } catch (UnsupportedEncodingException e) {
            //Do nothing
        }
    }

    // 验证手机验证码
    private void requestCheckPhoneCode() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", activity.phone);
        params.put("code", activity.phoneCode);
        // Same request pattern again, with phone and code as the payload.
        HttpClient.HttpRequest request = new HttpClient.HttpRequest(4102L, null);
        try {
            HttpClient.getInstance().sendRequest(ApiConstants.BASE_URL, "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_verify_checkPhoneValidateCode", JsonUtils.toJson(params), request, this);
        } catch (UnsupportedEncodingException e) {
            //Do nothing
        }
    }

    //重置TextView的颜色
    private void resetTabColors() {
        // Clears every highlight so the caller can then colour exactly one tab.
        phoneTab.setTextColor(Color.BLACK);
        emailTab.setTextColor(Color.BLACK);
        problemTab.setTextColor(Color.BLACK);
    }

    //打开重置密码界面
    private void openResetPwd() {
        // Hides the keyboard first so it does not stay over the next screen.
        activity.inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        resetPwdFragment = new ResetPwdFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Replaces the whole activity container, not the pager, and addToBackStack lets Back
        // return to this step with the activity's state intact.
        ft.replace(R.id.fragment_container, resetPwdFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 按照找回方式区分
     * @param step
     */
    public void verifyStep(int step) {
        // Checks run in order and stop at the first failure, showing one toast per press; a
        // request is sent only when every check passes. An unknown step does nothing.
        switch (step) {
            case 0:
                //手机
                if ("".equals(activity.phone)) {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!(activity.isPhone(activity.phone))) {
                    Toast.makeText(getActivity(), "手机格式不正确", Toast.LENGTH_SHORT).show();
                } else if ("".equals(activity.phoneCode)) {
                    Toast.makeText(getActivity(), "请输入手机号验证码", Toast.LENGTH_SHORT).show();
                } else {
                    //请求服务
                    requestCheckPhoneCode();
                }
                break;
            case 1:
                //邮箱
                if ("".equals(activity.email)) {
                    Toast.makeText(getActivity(), "请输入邮箱", Toast.LENGTH_SHORT).show();
                } else if (!(activity.isEmail(activity.email))) {
                    Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                } else if ("".equals(activity.emailCode)) {
                    Toast.makeText(getActivity(), "请输入邮箱验证码", Toast.LENGTH_SHORT).show();
                } else {
                    //请求服务
                    requestCheckEmailCode();
                }
                break;
            case 2:
                //密保
                if ("".equals(activity.lekeId)) {
                    Toast.makeText(getActivity(), "请输入乐号", Toast.LENGTH_SHORT).show();
                } else if ("".equals(activity.answer)) {
                    Toast.makeText(getActivity(), "请输入答案", Toast.LENGTH_SHORT).show();
                } else {
                    //请求服务
                    requestCheckQuestion();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is guarded so a different host does not throw here.
        if (context instanceof FindPasswordActivity) {
            this.activity = (FindPasswordActivity) context;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items the host already added so only the Next item shows while this step is
        // visible.
        menu.clear();
        inflater.inflate(R.menu.menu_next, menu);
        // Kept on the activity so other parts of it can reach the Next item.
        activity.nextMenuItem = menu.findItem(R.id.menu_next);
        // Tabs and pager are built here, each time the options menu is created, so this depends on
        // onCreateView having run.
        initTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the layout root's own layout params are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_find_password, null);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            //下一步
            case R.id.menu_next:
                // Any index other than 0 or 1 is treated as the question tab.
                if (activity.currentTab == 0) {
                    //手机
                    verifyStep(0);
                } else if (activity.currentTab == 1) {
                    //邮箱
                    verifyStep(1);
                } else {
                    //密保
                    verifyStep(2);
                }
                break;
            default:
                // Other items fall back to the default handling and its return value.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set once the view exists, on every view creation.
        setTitle();
    }

    /**
     * 适配器
     */
    public class VpAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<Fragment>();

        public VpAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            // The passed list replaces the empty initial list, so the adapter pages exactly the
            // fragments built in initViewPager.
            fragments = list;
        }

        @Override
        public Fragment getItem(int arg0) {
            //返回索引位置的fragment
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            //返回fragment的总页数
            return fragments.size();
        }
    }

    /**
     * 页卡切换监听器
     */
    private class CursorPageListener implements ViewPager.OnPageChangeListener {

        /**
         * The distance from one tab's cursor position to the next. With the 80 px offset and 200
         * px width above, 80 * 2 + 200 = 360 px, one third of the screen, and secondOffset is 720
         * px for the third tab. These are read once, when the listener is created in
         * initViewPager.
         */
        int firstOffset = cursorOffset * 2 + cursorWidth;
        int secondOffset = firstOffset * 2;

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {

            switch (position) {

                //选中第一个
                case 0:
                    resetTabColors();
                    phoneTab.setTextColor(getActivity().getResources().getColor(R.color.color_4ea375));
                    if (activity.currentTab == 1) {
                        activity.cursorAnimation = new TranslateAnimation(firstOffset, 0, 0f, 0f);
                    } else if (activity.currentTab == 2) {
                        activity.cursorAnimation = new TranslateAnimation(secondOffset, 0, 0f, 0f);
                    }
                    break;
                //选中第二个
                case 1:
                    resetTabColors();
                    emailTab.setTextColor(getActivity().getResources().getColor(R.color.color_4ea375));
                    if (activity.currentTab == 0) {
                        activity.cursorAnimation = new TranslateAnimation(0, firstOffset, 0f, 0f);
                    } else if (activity.currentTab == 2) {
                        activity.cursorAnimation = new TranslateAnimation(secondOffset, firstOffset, 0f, 0f);
                    }
                    break;
                //选中第三个
                case 2:
                    resetTabColors();
                    problemTab.setTextColor(getActivity().getResources().getColor(R.color.color_4ea375));
                    if (activity.currentTab == 0) {
                        activity.cursorAnimation = new TranslateAnimation(0, secondOffset, 0f, 0f);
                    } else if (activity.currentTab == 1) {
                        activity.cursorAnimation = new TranslateAnimation(firstOffset, secondOffset, 0f, 0f);
                    }
                    break;
            }
            activity.currentTab = position;//切换后，给索引赋新的值

            // The animation lives on the activity, so if old and new index match, the last stored
            // animation, if any, is started again.
            if (activity.cursorAnimation != null) {
                // Without fillAfter the cursor would jump back to its start once the 300 ms run
                // ends.
                activity.cursorAnimation.setFillAfter(true);// true:图片停在动画结束位置
                activity.cursorAnimation.setDuration(300L); //动画持续时间：0.3秒
                cursorView.startAnimation(activity.cursorAnimation);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    @Override
    public void onRequestSuccess(HttpClient.HttpRequest request, HttpResponse response) {
        // Skips replies that arrive after the fragment left its activity, when getActivity and
        // getFragmentManager could no longer be used.
        if (!isAdded()) {
            return;
        }
        if (request != null) {
            o result = response.data;
            // All three checks share this handler: the returned key and id are stored on the
            // activity for the reset screen, and the id replaces whatever the user typed.
            activity.resetKey = result.b("key").c();
            activity.lekeId = result.b("lekeId").c();
            openResetPwd();
        }
    }

    @Override
    public void onRequestFailure(HttpClient.HttpRequest request, String message) {
        if (!isAdded()) {
            return;
        }

        if (request != null) {
            // A null message is shown as a generic network prompt; any other text from the client
            // is shown as is.
            if (message == null) {
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
