/*
 * Abstract AppCompat activity that inflates the subclass layout, tints the status bar white, and
 * tracks whether it is active and whether its state was restored. It binds the IM service on both
 * resume and pause unless needsImService returns false. On destroy it removes its IM login context
 * under a key built from the class name and hash code. It also offers keyboard, toolbar and
 * liveness helpers.
 */
package com.fenvilin.letalk.ui.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;

/**
 Desc : Activity基类
 */
public  abstract  class  BaseActivity extends AppCompatActivity implements ActivityHost {
    /**
     * True from onCreate or onResume until onPause.
     */
    private boolean active;
    /**
     * Set when saved state is restored, which happens after onStart and before onResume, and
     * cleared in onPause; so a restored activity is not visible to the user until its next pause
     * and resume.
     */
    private boolean restored;
    /**
     * The latest launch intent: getIntent() at creation, replaced in onNewIntent.
     */
    private Intent intent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.active = true;
        intent = getIntent();

        // When this is skipped, neither the content view nor the status bar color is set, so the
        // subclass must do both.
        if (shouldInflateLayout()) {
            setContentView(getLayoutId());
            StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.color_ffffff),0,true);
        }
    }

    // 判断是否需要inflate layout,默认为true，返回false之后就不会在onCreate中执行setContentView
    protected boolean shouldInflateLayout() {
        return Boolean.TRUE;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.active = true;
        if (needsImService()) {
            IMProxy.getInstance().bindToIMService();
        }
    }

    @Override
    protected void onDestroy() {
        // The key looks like com.example.FooActivity_12345678; for anonymous or local classes
        // getCanonicalName() is null, and the key then starts with null_.
        IMLoginManager.getInstance().removeContext(getClass().getCanonicalName() + "_" + this.hashCode());
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        this.restored = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        this.restored = false;
        this.active = false;
        if (needsImService()) {
            IMProxy.getInstance().bindToIMService();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        this.intent = intent;
    }


    protected boolean needsImService() {
        return Boolean.TRUE;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // The id is ignored; every managed dialog is the same key-forwarding loading dialog.
        return ((Dialog) (ActivityDialogs.createKeyAwareDialog(this)));
    }

   @Override
   public int getWindowFlags(){
       // Always 0.
       return ActivityDialogs.getSystemBarHeight(this);
   }

    public boolean isActive()
    {
        return active;
    }

    public boolean isVisibleToUser()
    {
        // False while paused, and also after a state restore until the next onPause clears the
        // flag.
        return !restored && active;
    }


    public void hideKeyboard(View view)
    {
        if (view != null)
        {
            // Does nothing for a null view, or when the input method manager reports that it is
            // inactive.
            InputMethodManager inputmanger = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (null != inputmanger && inputmanger.isActive()) {

                inputmanger.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    public void showKeyBoard(View view)
    {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }

    // 判断Activity是否仍可用
    protected boolean isActivityAlive() {
        if (isFinishing()) {
            return false;
        }

        // isDestroyed() exists only from API 17, so older devices are judged by isFinishing()
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return false;
        }
        return true;
    }

    protected abstract int getLayoutId();

    protected void setupToolbar(){
        // Does nothing when the layout has no R.id.toolbar; the built-in title is hidden in favour
        // of the toolbar_title TextView.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            StringUtils.applyToolbarStyle(toolbar,this);
            if (getSupportActionBar() != null){
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    protected void setToolbarTitle(String title,boolean landhide){
        ActionBar actionBar = getSupportActionBar();
        TextView titleTV = (TextView) findViewById(R.id.toolbar_title);
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            // Hiding the action bar skips the title text; with no support action bar nothing
            // happens, so setupToolbar or a theme action bar must come first.
            if (landhide){
                actionBar.hide();
            }else {
                if (titleTV != null){
                    titleTV.setText(title);
                }
            }
        }
    }
}
