/*
 * Abstract activity that binds the subclass layout through data binding, tints the status bar,
 * calls initViews, and then reports readiness through onDataLoaded or onDataError. By default
 * readiness comes from a ContextTask whose work just returns true. The task's result and error
 * callbacks stop early if the activity is finishing or destroyed, and onDestroy cancels a task
 * that is still running. It keeps the same active and restored flags, IM binding and helpers as
 * the plain base activity. It adds a toolbar field that the back-icon and refresh helpers need,
 * and a managed loading dialog under id 1.
 */
package com.fenvilin.letalk.ui.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncWork;
import com.fenvilin.letalk.async.ContextTask;
import com.fenvilin.letalk.async.ErrorCallback;
import com.fenvilin.letalk.async.ResultCallback;
import com.fenvilin.letalk.async.TaskController;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.graphics.BitmapTint;
import com.fenvilin.libs.statusbar.StatusBarUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.effects.DialogAnimation;

/**
 * Desc : DataBindingActivity基类
 */
public abstract class BaseDataBindingActivity<T extends ViewDataBinding> extends AppCompatActivity implements ActivityHost {
    /**
     * Set only when isAsyncLoad() is true; otherwise it stays null.
     */
    private ContextTask<Void, Void, Boolean> loadTask;
    private boolean active;
    private boolean restored;
    private Intent intent;
    /**
     * Set in onCreate before initViews, so subclasses can use it from initViews onward.
     */
    protected T binding;
    /**
     * Assigned by setupToolbar; null until then, or when the layout has no toolbar.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.active = true;
        intent = getIntent();
        // DataBindingUtil inflates and binds in one step, so binding is ready before initViews
        // runs.
        binding = DataBindingUtil.setContentView(this,getLayoutId());
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.color_ffffff),0,true);

        initViews();

        if (isAsyncLoad()) {
            loadTask = new ContextTask<Void, Void, Boolean>(this);
            loadTask.setWork(new AsyncWork<Void, Void, Boolean>() {
                @Override
                public Boolean call(TaskController<Void, Void, Boolean> voidVoidBooleanTaskController, Void aVoid) throws Exception {
                    return Boolean.TRUE;
                }
            });
            loadTask.setResultCallback(new ResultCallback<Void, Boolean>() {
                @Override
                public void onResult(int requestCode, Boolean resultCode, Void intent) {
                    // 判断下activity是否已经destroy掉了
                    if(isFinishing() ||
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                        return;
                    }

                    // True means loaded and false means error; both receive the Bundle captured
                    // from onCreate.
                    if (resultCode) {
                        onDataLoaded(savedInstanceState);
                    } else {
                        onDataError(savedInstanceState);
                    }
                }
            });
            loadTask.setErrorCallback(new ErrorCallback<Void>() {
                @Override
                public void onError(int i, Exception e, Void aVoid) {
                    // The same guard as the result callback, so onDataError never runs on a
                    // finishing or destroyed activity.
                    if(isFinishing() ||
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                        return;
                    }

                    onDataError(savedInstanceState);
                }
            });
            loadTask.prepare();
            loadTask.execute();
        } else {
            // Synchronous path: onDataLoaded runs inside onCreate, before onStart.
            onDataLoaded(savedInstanceState);
        }
    }

    /**
     * Hook called after binding is set and before loading starts; empty by default.
     */
    protected void initViews(){

    }

    public void setToolbarTitle(String title, boolean landhide) {
        ActionBar actionBar = getSupportActionBar();
        TextView titleTV = (TextView) findViewById(R.id.toolbar_title);
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            if (landhide) {
                actionBar.hide();
            } else {
                if (titleTV != null) {
                    titleTV.setText(title);
                }
            }
        }
    }

    protected abstract void onDataLoaded(Bundle savedInstanceState);

    protected abstract void onDataError(Bundle savedInstanceState);

    /**
     * Return false to call onDataLoaded directly in onCreate without any task.
     */
    protected boolean isAsyncLoad() {
        return Boolean.TRUE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.active = true;
        // There is no needsImService switch here: the IM service is bound on every resume and
        // pause.
        IMProxy.getInstance().bindToIMService();
    }

    @Override
    protected void onDestroy() {
        // Only a task in RUNNING state is cancelled, with interruption allowed; the callbacks'
        // finishing and destroyed checks cover results that arrive later.
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        IMLoginManager.getInstance().removeContext(getClass().getCanonicalName() + "_" + this.hashCode());
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.restored = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.restored = false;
        this.active = false;
        IMProxy.getInstance().bindToIMService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only this field is updated and setIntent is not called, so getIntent() still returns the
        // original intent while getLaunchIntent() returns the newest.
        this.intent = intent;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // The id is ignored, so the id 1 used by showLoadingDialog gives the key-forwarding
        // loading dialog.
        return ((Dialog) (ActivityDialogs.createKeyAwareDialog(this)));
    }

    @Override
    public int getWindowFlags() {
        return ActivityDialogs.getSystemBarHeight(this);
    }

    public boolean isVisibleToUser() {
        // False while paused, and after a state restore until the next onPause.
        return !restored && active;
    }

    public Intent getLaunchIntent() {
        return intent;
    }

    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (null != inputmanger && inputmanger.isActive()) {

                inputmanger.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    public void showKeyBoard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED is passed as both the show flags and the hide flags.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // 判断Activity是否仍可用
    protected boolean isActivityAlive() {
        if (isFinishing()) {
            return false;
        }

        // isDestroyed() needs API 17; below that only isFinishing() is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return false;
        }
        return true;
    }

    protected void setupToolbar() {
        // Stores the toolbar for setBackButtonIcon and refreshToolbar; does nothing when the
        // layout has no R.id.toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            StringUtils.applyToolbarStyle(toolbar, this);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    protected void setBackButtonIcon() {
        StateListDrawable backDrawable = new StateListDrawable();

        // ic_back is tinted white, and the empty state array matches every state, so the same icon
        // shows whether pressed or not; setupToolbar must have found a toolbar first.
        Bitmap drawable = BitmapTint.tintResource(this, R.drawable.ic_back, Color.WHITE);
        BitmapDrawable normalDrawable = new BitmapDrawable(getResources(),drawable);
        backDrawable.addState(new int[0], normalDrawable);
        toolbar.setNavigationIcon(backDrawable);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
        }
    }

    protected void refreshToolbar() {
        // Reapplies the style to the toolbar stored by setupToolbar.
        StringUtils.applyToolbarStyle(toolbar, this);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
        }
    }

    public void showLoadingDialog() {
        // showDialog creates the dialog through onCreateDialog on first use and reuses it after
        // that.
        showDialog(1);
    }

    public void dismissLoadingDialog() {
        // removeDialog dismisses and discards the dialog, so the next show builds a fresh one.
        removeDialog(1);
    }

    protected void showErrorDialog() {
        final DialogBuilder dialog = new DialogBuilder(BaseDataBindingActivity.this, R.style.LeTalk_Dialog);
        // Transparent background, not cancelable, with a fade-in of duration 100; the OK button is
        // the only way out.
        dialog.setTitleText(null).setTitleColor(R.color.color_ff333333).setBackgroundColor("#00000000")
                .setMessage(getString(R.string.announcement_module_data_exception)).setMessageColor(R.color.color_ff5a5a5a)
                .setButtonColor("#FFFFFF")
                .setDialogCancelable(false).setAnimationDuration(100).setAnimation(DialogAnimation.Fadein)
                .setPositiveButtonText(getString(R.string.tt_ok))
                .setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK finishes the activity and then dismisses the dialog.
                        finish();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    protected abstract int getLayoutId();
}
