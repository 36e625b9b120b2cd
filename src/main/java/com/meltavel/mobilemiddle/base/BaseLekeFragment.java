/*
 * Base fragment that keeps its root view when its view is destroyed. onDestroyView saves the view
 * and detaches it from its parent, and the next onCreateView returns it instead of inflating
 * again. initView runs on every onCreateView, and a main-looper Handler made there backs
 * postDelayed until onDestroyView clears it.
 */
package com.meltavel.mobilemiddle.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavel.mobilecommon.dialog.LekeProgressDialog;

public abstract class BaseLekeFragment extends Fragment {

    protected LekeProgressDialog mProgressDialog;
    private Handler mHandler;
    private View mPreserveView;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mHandler = new Handler(Looper.getMainLooper());
        View view = null;
        if(mPreserveView != null) {
            // A reused view still goes through initView, so listeners and presenters set there are
            // rebuilt each time.
            initView();
            view = mPreserveView;
        } else {
            view = inflaterView(inflater, container);
            initView();
        }
        return view;
    }

    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container);

    /**
     * 初始化view
     * 在子类复写时,必须在此方法中对视图中的组件实例化、设置监听
     */
    protected abstract void initView();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideProgressDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        saveView();
    }

    // 展示提示框
    protected void showProgressDialog(int msgId) {
        // Dismisses any earlier dialog first; msgId is a string resource shown as the message.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new LekeProgressDialog(getActivity());
        mProgressDialog.setMessage(getContext().getString(msgId));
        mProgressDialog.show();
    }

    /**
     * 隐藏加载progressDialog
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**保存布局*/
    protected void saveView() {
        mPreserveView = getView();
        // Removing the view from its old parent lets it be added to a new container later, since a
        // view can have only one parent.
        ViewGroup parent= (ViewGroup) mPreserveView.getParent();
        if(parent != null) {
            parent.removeView(mPreserveView);
        }
    }

    public void postDelayed(Runnable runnable,long time) {
        // Removes the same Runnable first, so repeated calls keep one pending run and restart the
        // delay.
        if (runnable != null && time > 0 && !isDetached() && mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, time);
        }
    }
}
