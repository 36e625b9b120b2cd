/*
 * Adds a presenter to BaseLekeActivity. initView, which runs from onCreate after setContentView,
 * creates the presenter and attaches getView(); onDestroy detaches it and drops the reference.
 * Subclasses that override initView must call super before they use getPresenter().
 */
package com.meltavel.mobilemiddle.base;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.meltavel.mobilemiddle.mvp.IContract;

public abstract class BaseMvpActivity<VIEW extends IContract.IView,PRESENTER extends IContract.IPresenter<VIEW>>
        extends BaseLekeActivity{
    private PRESENTER mPresenter;

    protected abstract @NonNull PRESENTER createPresenter();
    protected abstract @NonNull VIEW getView();

    @Override
    @CallSuper
    protected void initView() {
        mPresenter = createPresenter();
        mPresenter.attached(getView());
    }

    protected @NonNull PRESENTER getPresenter() {
        return mPresenter;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPresenter != null) {
            mPresenter.detached();
        }
        mPresenter = null;
    }
}
