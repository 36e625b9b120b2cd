/*
 * Abstract activity that supplies a shared title-bar layout: it inflates activity_base, caches the
 * bar views, hides the optional items and sets that as the content view with a white status bar.
 * Setters show a title, left icon or right text and give the left and right containers equal width
 * so the title stays centred. IM service binding and analytics session tracking run on resume and
 * pause.
 */
package com.fenvilin.letalk.ui.activity.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.libs.statusbar.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Desc : 带标题栏的activity 基类
 */
public abstract class LeTalkBaseActivity extends AppCompatActivity {

    protected ViewGroup rootView;

    protected TextView titleView;

    protected ViewGroup topBar;

    protected ImageView leftButton;

    protected ImageView rightButton;

    protected TextView rightTitleView;

    protected TextView leftTextView;

    protected LinearLayout baseRoot;

    protected LinearLayout leftContainer;

    protected FrameLayout rightContainer;
    private boolean active;
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.active = true;
        // Inflated without a parent, so the root view's own layout_ attributes are ignored.
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        topBar = (ViewGroup) rootView.findViewById(R.id.topbar);
        titleView = (TextView)rootView.findViewById(R.id.base_activity_title);
        leftButton = (ImageView) rootView.findViewById(R.id.left_btn);
        rightButton = (ImageView) rootView.findViewById(R.id.right_btn);
        rightTitleView = (TextView) rootView.findViewById(R.id.tv_righ_title);
        leftTextView = (TextView) rootView.findViewById(R.id.left_txt);
        baseRoot = (LinearLayout) rootView.findViewById(R.id.act_base_root);
        leftContainer = (LinearLayout) rootView.findViewById(R.id.ll_left);
        rightContainer = (FrameLayout) rootView.findViewById(R.id.fl_right);

        // The bar items start hidden; the setters below show only the title, the left icon and the
        // right text.
        titleView.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        rightTitleView.setVisibility(View.GONE);
        setContentView(rootView);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.color_ffffff),0,true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        this.restored = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IMProxy.getInstance().bindToIMService();
        // Analytics sessions are opened here and closed in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        IMProxy.getInstance().bindToIMService();
        this.restored = false;
        this.active = false;
        MobclickAgent.onPause(this);
    }


    public void setTitleText(String text) {
        // A null title is ignored, and the bar keeps whatever it showed before.
        if (text != null) {
            alignSideWidths();
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private int measureSideWidth() {
        // UNSPECIFIED lets each container report its natural width whatever the bar's size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        leftContainer.measure(spec, spec);
        rightContainer.measure(spec, spec);
        return Math.max(leftContainer.getMeasuredWidth(), rightContainer.getMeasuredWidth());
    }

    private void alignSideWidths() {
        // aligned widths
        int sideViewWidth = measureSideWidth();
        leftContainer.getLayoutParams().width = sideViewWidth;
        rightContainer.getLayoutParams().width = sideViewWidth;
        rootView.invalidate();
    }


    @Override
    public void setTitle(int resId) {
        // Sends the resource title to the custom bar's title view instead of the default activity
        // title.
        setTitleText(getResources().getString(resId));
    }


    public void setLeftIcon(Drawable drawable) {
        if (drawable != null) {

            // The icon is made visible before measuring, because a GONE view adds no width; the
            // other order would size the containers without the icon.
            leftButton.setImageDrawable(drawable);
            leftButton.setVisibility(View.VISIBLE);
            alignSideWidths();
        }

    }

    public void setRightText(String rightText) {
        if (rightText != null) {
            // The same visible-then-align order as setLeftIcon.
            rightTitleView.setText(rightText);
            rightTitleView.setVisibility(View.VISIBLE);
            alignSideWidths();
        }
    }

    public View getLeftContainer() {
        return leftContainer;
    }


    /**
     * 隐藏键盘
     */
    public void hideKeyboard( View view) {
        // The view must be non-null; its window token is used to close the keyboard when the input
        // method is active.
        InputMethodManager inputmanger = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (inputmanger.isActive()) {

            inputmanger.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

}
