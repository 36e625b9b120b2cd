/*
 * Base presenter that holds one view, plus a model built by createModel, while attached. attached
 * takes effect only while no view is held, so a second call before detached is ignored. detached
 * clears both, detaches the model, and passes this presenter to HttpManager.remove.
 */
package com.meltavel.mobilemiddle.mvp;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.meltavel.base.http.HttpManager;

public abstract class BasePresenter<VIEW extends IContract.IView, MODEL extends IContract.IModel> implements IContract.IPresenter<VIEW> {
    private VIEW mView;
    private MODEL mModel;

    private boolean isDetached;

    @CallSuper
    @Override
    public void attached(@NonNull VIEW view) {
        if (mView == null) {
            mView = view;
            mModel = createModel();
            if (mModel != null) {
                mModel.attached();
            }
        }
    }

    @CallSuper
    @Override
    public void detached() {
        mView = null;
        if (mModel != null) {
            mModel.detached();
        }
        mModel = null;

        HttpManager.remove(this);
    }

    protected abstract MODEL createModel();

    protected boolean checkDetached() {
        // Returns true while a view is held; getView is null after detached.
        return !(isDetached || getView() == null);
    }

    protected final MODEL getModel() {
        return mModel;
    }

    protected final VIEW getView() {
        return mView;
    }
}
