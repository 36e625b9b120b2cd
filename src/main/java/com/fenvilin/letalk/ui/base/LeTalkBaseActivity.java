/*
 * Base activity that wraps every screen in a shared layout with a top bar whose title, side icons
 * and side texts start hidden until setter calls reveal them. onCreate inflates activity_base and
 * makes it the content view. Every resume and pause reports foreground state to IMServiceManager
 * and page timing to MobclickAgent. Each setter that shows a title or side element re-measures
 * both side containers and gives them the same width.
 */
package com.fenvilin.letalk.ui.base;

import android.content.Context;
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
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.umeng.analytics.MobclickAgent;

public abstract class LeTalkBaseActivity extends AppCompatActivity {
    protected ViewGroup rootView;
    protected ViewGroup topBar;
    protected ImageView leftButton;
    protected ImageView rightButton;
    protected TextView titleView;
    protected TextView leftTextView;
    protected TextView rightTextView;
    protected LinearLayout contentRoot;
    protected LinearLayout leftContainer;
    protected FrameLayout rightContainer;
    protected View divider;
    /**
     * Set true in onCreate and cleared in onPause.
     */
    private boolean isActive;
    /**
     * True after onRestoreInstanceState and cleared again in onPause.
     */
    private boolean isRestored;

    protected float dimAlpha = 0.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isActive = true;
        //加载顶部title bar

        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        topBar = (ViewGroup) rootView.findViewById(R.id.topbar);
        titleView = (TextView) rootView.findViewById(R.id.base_activity_title);
        leftButton = (ImageView) rootView.findViewById(R.id.left_btn);
        rightButton = (ImageView) rootView.findViewById(R.id.right_btn);
        rightTextView = (TextView) rootView.findViewById(R.id.tv_righ_title);
        leftTextView = (TextView) rootView.findViewById(R.id.left_txt);
        contentRoot = (LinearLayout) rootView.findViewById(R.id.act_base_root);
        leftContainer = (LinearLayout) rootView.findViewById(R.id.ll_left);
        rightContainer = (FrameLayout) rootView.findViewById(R.id.fl_right);
        divider = rootView.findViewById(R.id.V_line);

        // All title-bar texts and icons start hidden; setTitleText, setLeftIcon and setRightTitle
        // each make their own view visible.
        titleView.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);

        //加载内容
        setContentView(rootView);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isRestored = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The foreground flag follows resume and pause of whichever subclass is current, so the IM
        // service sees the app as foreground while any of these screens is resumed.
        IMServiceManager.getInstance().setForeground(Boolean.TRUE);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMServiceManager.getInstance().setForeground(Boolean.FALSE);
        isRestored = false;
        isActive = false;

        MobclickAgent.onPause(this);
    }

    public void setTitleText(String title) {
        // A null title is ignored and leaves the title hidden.
        if (title != null) {
            // Side widths are made equal before the title shows, so it sits between two sides of
            // the same width.
            alignSideWidths();
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private int measureSideWidths() {
        // UNSPECIFIED specs with size 0 let each container report its natural width without limits
        // from the parent.
        int wms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        leftContainer.measure(wms, hms);
        rightContainer.measure(wms, hms);
        int leftWidth = leftContainer.getMeasuredWidth();
        int rightWidth = rightContainer.getMeasuredWidth();
        // Example: a left width of 120 px and a right width of 80 px give 120, which
        // alignSideWidths then applies to both containers.
        return Math.max(leftWidth, rightWidth);
    }

    private void alignSideWidths() {
        int maxSide = measureSideWidths();
        // The width is written into the containers' existing LayoutParams, and invalidate then
        // asks the root to redraw.
        leftContainer.getLayoutParams().width = maxSide;
        rightContainer.getLayoutParams().width = maxSide;
        rootView.invalidate();
    }

    @Override
    public void setTitle(int resId) {
        // Overrides the framework setTitle so titles given as resources go into the custom
        // titleView.
        setTitleText(getResources().getString(resId));
    }

    public void setLeftIcon(Drawable icon) {
        if (icon != null) {
            leftButton.setImageDrawable(icon);
            leftButton.setVisibility(View.VISIBLE);
            // Alignment runs after the view becomes visible so the measurement sees it as shown; a
            // null icon changes nothing.
            alignSideWidths();
        }
    }

    public void setRightTitle(String title) {
        if (title != null) {
            rightTextView.setText(title);
            rightTextView.setVisibility(View.VISIBLE);
            // As in setLeftIcon, alignment follows the visibility change, and a null title is
            // ignored.
            alignSideWidths();
        }
    }

    public View getLeftContainer() {
        return leftContainer;
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active, using the given view's
        // application window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
}
