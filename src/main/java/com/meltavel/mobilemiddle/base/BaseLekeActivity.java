/*
 * Base activity that keeps the screen on and full screen, registers with EventBus2, and sets the
 * layout from getLayoutId() before calling initView(). It shows at most one progress dialog, swaps
 * fragments into a container and runs delayed tasks on a main-looper Handler. onDestroy
 * unregisters, dismisses the dialog and drops pending tasks.
 */
package com.meltavel.mobilemiddle.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.meltavel.base.http.HttpManager;
import com.meltavel.mobilecommon.dialog.LekeProgressDialog;

import event.bus.EventBus2;

public abstract class BaseLekeActivity extends FragmentActivity {
    private LekeProgressDialog mProgressDialog;
    protected Handler mHandler;
    protected FragmentManager mFragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        EventBus2.getDefault().register(this);
        mFragmentManager = getSupportFragmentManager();
        mHandler = new Handler(Looper.getMainLooper());
        // setContentView comes before initView so subclasses can find their views there.
        setContentView(getLayoutId());
        initView();
    }

    protected abstract @LayoutRes
    int getLayoutId();


    protected abstract void initView();

    public void dismissLoading() {
        // dismiss can throw if the window is already gone, so the error is only printed and the
        // reference is still cleared.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mProgressDialog = null;
    }

    public void showLoading(@NonNull String msg) {
        dismissLoading();
        mProgressDialog = new LekeProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void showFramgent(int layoutId, Fragment fragment, String tag) {
        // Does nothing once the activity is finishing, or when the fragment is null or the tag is
        // empty. commitAllowingStateLoss commits even after state is saved, so such a change can
        // be lost on restore.
        if (!isFinishing() && fragment != null && !TextUtils.isEmpty(tag)) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(layoutId, fragment, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    public void postDelayed(Runnable runnable,long time) {
        if (runnable != null && time > 0 && !isFinishing() && mHandler != null) {
            // Removing the Runnable first keeps at most one pending run of it, so calling again
            // restarts the delay.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, time);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dismissLoading();
        mHandler.removeCallbacksAndMessages(null);
        // Cleared so that postDelayed, which checks for null, does nothing after destroy.
        mHandler = null;
        HttpManager.remove(this);
        EventBus2.getDefault().unregister(this);
    }
}
