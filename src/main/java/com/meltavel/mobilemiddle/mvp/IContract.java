package com.meltavel.mobilemiddle.mvp;

import android.support.annotation.NonNull;

/**
 * Groups the view, model and presenter lifecycle interfaces and the result callbacks. onFailed
 * carries an error code and a non-null message, and SocketCallback also passes a message type.
 */
public interface IContract {
    interface IView{}

    interface IModel {
        void attached();

        void detached();
    }

    interface IPresenter<VIEW extends IView> {
        void attached(@NonNull VIEW view);

        void detached();
    }

    interface Callback<T>{
        void onSucceed(T data);

        void onFailed(int error, @NonNull String errorMessage);
    }

    /**
     * Socket返回回调
     * @param <T>
     */
    interface SocketCallback<T>{
        void onSucceed(String type, T data);
    }
}
