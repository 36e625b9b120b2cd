package com.meltavel.mobilemiddle.mvp;

/**
 * Presenter for screens without a model: createModel returns null, which BasePresenter skips when
 * attaching and detaching.
 */
public class EmptyPresenter extends BasePresenter<IEmptyContract.IView, IEmptyContract.IModel> implements IEmptyContract.IPresenter {
    @Override
    protected IEmptyContract.IModel createModel() {
        return null;
    }
}
