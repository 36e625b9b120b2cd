/*
 * Adds a presenter to BaseLekeFragment. initView creates it and attaches getIView(), and
 * onDestroy, not onDestroyView, detaches it and drops the reference.
 */
package com.meltavel.mobilemiddle.base;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.meltavel.mobilemiddle.mvp.IContract;

public abstract class BaseMvpFragment<VIEW extends IContract.IView,
        PRESENTER extends IContract.IPresenter<VIEW>>
        extends BaseLekeFragment{
    private PRESENTER mPresenter;

    protected abstract @NonNull PRESENTER createPresenter();
    protected abstract @NonNull VIEW getIView();
    protected @NonNull PRESENTER getPresenter() {
        return mPresenter;
    }

    @Override
    @CallSuper
    protected  void initView() {
        // initView runs on every onCreateView, so the old presenter is detached before a new one
        // replaces it.
        if(mPresenter != null) {
            mPresenter.detached();
        }
        mPresenter = createPresenter();
        mPresenter.attached(getIView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mPresenter != null) {
            mPresenter.detached();
        }
        mPresenter = null;
    }
}
