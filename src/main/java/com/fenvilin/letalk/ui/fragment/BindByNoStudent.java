/*
 * Fragment inside PswResetActivity that binds either a phone number or an email address, chosen
 * through two tabs over a ViewPager with a sliding underline cursor. Almost all state sits on the
 * host activity: the entered phone, email and codes, currentTab, the cursor animation, the cached
 * child fragments and loginUser. When the host's next menu item is chosen, submitStep checks the
 * current tab's fields and sends the phone or email bind request through HttpClient with this
 * fragment as listener. onSuccess shows a toast and finishBinding returns RESULT_OK with the login
 * id and password to the caller before closing the activity. onAttach must have stored a
 * PswResetActivity host, since onViewCreated and the handlers use it directly.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.constant.ApiConstants;
import com.fenvilin.letalk.http.HttpClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.imservice.manager.AccountSession;
import com.fenvilin.letalk.ui.activity.LoginActivity;
import com.fenvilin.letalk.ui.activity.PswResetActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindByNoStudent extends BaseFragment implements HttpClient.ResponseListener {
    /**
     * Set in onCreateView; the init methods search it for views, so they run only from
     * onViewCreated.
     */
    private View rootView = null;

    private ViewPager viewPager;
    private TextView tvBindPhone, tvBindEmail;

    private ImageView cursor;
    /**
     * Left margin that centres the cursor inside the first tab's half of the screen.
     */
    private int cursorOffset = 0;// 动画图片偏移量
    private int cursorWidth;// 动画图片宽度
    private List<Fragment> fragments;// Tab页面列表
    /**
     * Assigned only in onAttach when the host is a PswResetActivity; otherwise it stays null.
     */
    private PswResetActivity activity;

    private void initCursor() {
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.line).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: screen width 1080 and cursor width 200 give (540 - 200) / 2 = 170.
        cursorOffset = (screenW / 2 - cursorWidth) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void initTabs() {
        tvBindPhone = (TextView) rootView.findViewById(R.id.Tv_bind_phone);
        tvBindEmail = (TextView) rootView.findViewById(R.id.Tv_bind_email);

        Resources resources = getActivity().getResources();
        tvBindPhone.setTextColor(resources.getColor(R.color.color_4ea375));

        // initCursor must run before initViewPager because MyOnPageChangeListener reads
        // cursorOffset and cursorWidth in its field initializers when it is constructed.
        initCursor();
        initViewPager();

        MyOnClickListener onClickListener = new MyOnClickListener(0);
        tvBindPhone.setOnClickListener(onClickListener);
        onClickListener = new MyOnClickListener(1);
        tvBindEmail.setOnClickListener(onClickListener);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
        fragments = new ArrayList<Fragment>();
        // Page order is phone at 0 and email at 1, matching the tab indexes and currentTab.
        // Fragment instances already cached on the host are reused, otherwise fresh ones are
        // created.
        if (activity.phoneBindFragment == null) {
            fragments.add(new PhoneBindFragment());
        } else {
            fragments.add(activity.phoneBindFragment);
        }

        if (activity.emailBindFragment == null) {
            fragments.add(new EmailBindNewFragment());
        } else {
            fragments.add(activity.emailBindFragment);
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        VpAdapter adapter = new VpAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initTitle() {
        if (!isAdded()) {
            return;
        }

        activity.setTitleText("绑定");
        // 设置标题右边按钮
        activity.setRightButtonText(getString(R.string.next_step));
        activity.setBackVisible(false);
    }

    private void bindEmail() {

        if (!isAdded()) {
            return;
        }

        // isDestroyed exists only from API 17.
        if (getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
            return;
        }

        if (activity == null || activity.loginUser == null){
            return ;
        }

        Map params = new HashMap();
        params.put("email", activity.email);
        params.put("lekeId", activity.loginUser.getLeId());
        params.put("code", activity.emailCode);

        // Any request code other than 4118 is treated by onSuccess as an email bind.
        HttpClient.HttpRequest request = new HttpClient.HttpRequest(4104L, null);
        try {
            // If JSON encoding fails, the exception is caught and no request is sent and no
            // message is shown.
            HttpClient.getInstance().request(ApiConstants.BASE_URL, "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_verify_comfirmBindEmail", JsonUtils.toJson(params), request, this);

        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Called only from submitStep after the phone, its format and the code have been checked.
     */
    private void bindPhone() {
        Map params = new HashMap();
        params.put("userId", activity.userId);
        params.put("authCode", activity.phoneCode);
        params.put("phone", activity.phone);
        // onSuccess matches this code to show the phone success message.
        HttpClient.HttpRequest request = new HttpClient.HttpRequest(4118L, null);
        try {
            HttpClient.getInstance().request(ApiConstants.BASE_URL, "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "user", "comfirmBindPhone",
                    JsonUtils.toJson(params), request, this);
        } catch (UnsupportedEncodingException e) {

        }
    }

    private void resetTabColors() {
        tvBindPhone.setTextColor(Color.BLACK);
        tvBindEmail.setTextColor(Color.BLACK);
    }

    private void finishBinding() {
        if (!isAdded()) {
            return;
        }

        if (getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
            return;
        }

        // 保证用户的账户存在
        if (activity.loginUser == null) {
            activity.loginUser = AccountSession.getInstance().getLoginUser();
        }

        if (activity.loginUser == null) {
            getActivity().finish();
            return;
        }

        // The intent is handed back as the result, not started, so the caller receives RESULT_OK
        // with the id, password and BACK_TYPE extras.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("KEY_REGISTER_NAME", activity.loginUser.getLeId());
        intent.putExtra("KEY_REGISTER_PSD", activity.password);
        intent.putExtra("BACK_TYPE", "NoBack");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        /**
         * Each listener stores the tab index it was created for; 0 is phone and 1 is email.
         */
        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            Resources resources = getActivity().getResources();

            switch (index) {
                case 0:
                    resetTabColors();
                    tvBindPhone.setTextColor(resources.getColor(R.color.color_4ea375));
                    // Changing the page also fires onPageSelected, which starts the cursor
                    // animation; this handler only recolours the tabs and records currentTab.
                    viewPager.setCurrentItem(0);// 让ViewPager跳转到第一页
                    activity.currentTab = 0;
                    break;
                case 1:
                    resetTabColors();
                    tvBindEmail.setTextColor(resources.getColor(R.color.color_4ea375));
                    viewPager.setCurrentItem(1);
                    activity.currentTab = 1;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 页卡切换监听
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * One tab's width in pixels: with offset 170 and width 200, 170 * 2 + 200 = 540, half of a
         * 1080 screen. These values are fixed when the listener is created. two covers a third
         * tab, but only pages 0 and 1 exist here.
         */
        int one = cursorOffset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Resources resources = getActivity().getResources();

            switch (arg0) {
                case 0:
                    resetTabColors();
                    tvBindPhone.setTextColor(resources.getColor(R.color.color_4ea375));
                    // currentTab still holds the previous page at this point; it is updated after
                    // the switch.
                    if (activity.currentTab == 1) {
                        // Slides from x = one back to 0, moving the cursor under the phone tab.
                        activity.cursorAnimation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (activity.currentTab == 2) {
                        activity.cursorAnimation = new TranslateAnimation(two, 0, 0, 0);

                    }
                    break;
                case 1:
                    resetTabColors();
                    tvBindEmail.setTextColor(resources.getColor(R.color.color_4ea375));
                    if (activity.currentTab == 0) {
                        activity.cursorAnimation = new TranslateAnimation(0, one, 0, 0);
                    } else if (activity.currentTab == 2) {
                        activity.cursorAnimation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
            }

            // If no branch matched, the animation stored earlier on the host is started again.
            activity.currentTab = arg0;
            if (activity.cursorAnimation != null) {
                // fillAfter keeps the cursor at its end position once the 300 ms animation
                // finishes.
                activity.cursorAnimation.setFillAfter(true);
                activity.cursorAnimation.setDuration(300);
                cursor.startAnimation(activity.cursorAnimation);
            }
        }
    }

    /**
     * 定义适配器
     */
    public class VpAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<Fragment>();

        public VpAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            // The adapter uses the fragment's own list, not a copy, so the page order is the one
            // built in initViewPager.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int maps) {

            return fragments.get(maps);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Checks run in order: empty value, format, then code. The first failure shows a toast and
     * returns without sending a request. A null value is not caught by the empty check and goes on
     * to the format check.
     */
    public void submitStep(int currentStep) {
        switch (currentStep) {
            case 0:

                if ("".equals(activity.phone)) {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!activity.isPhoneValid(activity.phone)) {
                    Toast.makeText(getActivity(), "手机格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(activity.phoneCode)) {
                    Toast.makeText(getActivity(), "请输入手机号验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                bindPhone();
                break;

            case 1:
                if ("".equals(activity.email)) {
                    Toast.makeText(getActivity(), "请输入邮箱", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!activity.isEmailValid(activity.email)) {
                    Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(activity.emailCode)) {
                    Toast.makeText(getActivity(), "请输入邮箱验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                bindEmail();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isSuccess = true;
        if (item.getItemId() == R.id.menu_next) {
            // currentTab decides which bind to submit. Any other value does nothing, yet the item
            // is still reported as handled.
            if (activity.currentTab == 0) {
                submitStep(0);
            } else if (activity.currentTab == 1) {
                submitStep(1);
            }

        } else {
            isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }

    @Override
    public void onSuccess(HttpClient.HttpRequest request, HttpResponse response) {

        // Results can arrive after the fragment is detached or the activity is closing; in those
        // cases they are dropped.
        if (!isAdded()) {
            return;
        }

        if (getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
            return;
        }

        if (request == null) {
            return;
        }

        // Only 4118 means phone; every other request code is reported as an email bind.
        if (4118L == request.requestCode) {
            Toast.makeText(getActivity(), "绑定手机成功", Toast.LENGTH_SHORT).show();
            finishBinding();
        } else {
            Toast.makeText(getActivity(), "绑定邮箱成功", Toast.LENGTH_SHORT).show();
            finishBinding();
        }
    }

    @Override
    public void onFailure(HttpClient.HttpRequest request, String error) {

        if (!isAdded()) {
            return;
        }

        if (getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
            return;
        }

        if (request == null) {
            return;
        }

        // A null error is shown as a generic check-your-network message.
        if (error == null) {
            Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // With any other host, activity stays null.
        if (ctx instanceof PswResetActivity) {
            activity = (PswResetActivity) ctx;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent ignores the root layout parameters set in XML.
        rootView = inflater.inflate(R.layout.fragment_bind_by_no_student, null);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // These host fields are set before initTitle and initTabs, both of which read from
        // activity.
        activity.currentPage = 3;
        activity.currentFragment = this;
        initTitle();
        initTabs();
    }
}
