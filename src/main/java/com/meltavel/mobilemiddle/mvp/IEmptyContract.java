package com.meltavel.mobilemiddle.mvp;

/**
 * Marker interfaces that bind the base contract types without adding methods, used by
 * EmptyPresenter.
 */
public interface IEmptyContract {
    interface IView extends IContract.IView{}

    interface IModel extends IContract.IModel{}

    interface IPresenter extends IContract.IPresenter<IView>{}
}
