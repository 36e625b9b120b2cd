package com.meltavel.base.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

/**
 * Callback contracts for the three request flavours. Every flavour inherits onFailed.
 */
public interface Http {

    /**
     * This flavour passes the whole HttpBaseResponse to onSucceed without checking its success
     * flag.
     */
    interface OnOriginalInterface<SERVICE, REQUEST, RESPONSE> extends Http {
        /**
         * 构建请求对象，并请求数据
         *
         * @param service service
         * @param request request
         * @return HttpBaseResponse
         */
        @NonNull
        Observable<HttpBaseResponse<RESPONSE>> request(@NonNull SERVICE service, @NonNull REQUEST request);

        /**
         * 数据请求成功回调，相当于原有的onNext
         *
         * @param response response
         */
        void onSucceed(@NonNull HttpBaseResponse<RESPONSE> response);
    }

    /**
     * This flavour unwraps the data. onSucceed receives null when the response reports success but
     * carries no data.
     */
    interface OnOperationInterface<SERVICE, REQUEST, RESPONSE> extends Http {
        /**
         * 构建请求对象，并请求数据
         *
         * @param service service
         * @param request request
         * @return HttpBaseResponse
         */
        @NonNull
        Observable<HttpBaseResponse<RESPONSE>> request(@NonNull SERVICE service, @NonNull REQUEST request);

        /**
         * 数据请求成功回调，相当于原有的onNext
         *
         * @param response response
         */
        void onSucceed(@Nullable RESPONSE response);
    }

    /**
     * This flavour delivers the raw response body as text.
     */
    interface OnStringInterface<SERVICE, REQUEST> extends Http {
        /**
         * 构建请求对象，并请求数据
         *
         * @param service service
         * @param request request
         * @return ResponseBody
         */
        Observable<ResponseBody> request(@NonNull SERVICE service, @NonNull REQUEST request);

        /**
         * 数据请求成功回调，相当于原有的onNext
         *
         * @param response response
         */
        void onSucceed(@NonNull String response);

    }

    /**
     * 异常回调
     *
     * @param throwable error
     * @param message   错误消息,统一封装
     */
    void onFailed(@NonNull Throwable throwable, @NonNull String message);

    /**
     * isSuccess lets the error path tell "succeeded without data" apart from a reported failure.
     * The first is routed to onSucceed(null), the second to onFailed.
     */
    class HttpArgumentException extends IllegalArgumentException {

        boolean isSuccess;

        HttpArgumentException(boolean isSuccess, String message) {
            super(message);
            this.isSuccess = isSuccess;
        }
    }

}
