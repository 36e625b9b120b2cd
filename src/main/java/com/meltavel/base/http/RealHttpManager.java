/*
 * Runs typed HTTP calls as RxJava streams and tracks their subscriptions per caller tag. Each http
 * overload wraps the request in Observable.just and subscribes on the io scheduler, so service
 * creation and the call happen off the main thread. It flatMaps into the callback's request
 * method, then delivers onSucceed or onFailed on the main thread. The overloads differ in what
 * reaches onSucceed: the raw envelope, its unwrapped data, or the body as a String.
 */
package com.meltavel.base.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;

class RealHttpManager {

    /**
     * Keys are tag.toString(). Each group is held until remove. This is a plain HashMap with no
     * locking, so add and remove must be called from one thread.
     */
    private static final Map<String, CompositeDisposable> mCompositeDisposableMap = new HashMap<>();

    /**
     * manual add HttpDisposable
     *
     * @param object    http tag
     * @param disposable disposable
     */
    static void add(Object object, Disposable disposable) {
        if (disposable == null || object == null) {
            return;
        }
        // If the entry is missing, a new group is created and stored under the key.
        CompositeDisposable compositeDisposable = mCompositeDisposableMap.get(getTag(object));
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
            mCompositeDisposableMap.put(getTag(object), compositeDisposable);
        }
        // Completed requests stay in the group too; groups only shrink when remove drops the whole
        // entry.
        compositeDisposable.add(disposable);
    }

    /**
     * manual cancel HttpDisposable
     *
     * @param object http tag
     */
    static void remove(Object object) {
        if (object == null) {
            return;
        }
        // Disposes only a not yet disposed group. The entry is removed in every case.
        CompositeDisposable compositeDisposable = mCompositeDisposableMap.get(getTag(object));
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        // A later add for the same tag then starts a fresh group, so a disposed group is never
        // reused.
        mCompositeDisposableMap.remove(getTag(object));
    }

    private static String getTag(@NonNull Object object) {
        // Groups are keyed by text, not identity. Distinct objects with equal toString share one
        // group, and an object whose toString changes between add and remove is no longer found.
        return object.toString();
    }

    /**
     * http originalInterface
     *
     * @param object    http tag
     * @param service   class
     * @param request   request
     * @param originalInterface originalInterface
     */
    public static <SERVICE, REQUEST, RESPONSE> Disposable http(
            @NonNull Object object,
            @NonNull final Class<SERVICE> service,
            @NonNull REQUEST request,
            @NonNull final Http.OnOriginalInterface<SERVICE, REQUEST, RESPONSE> originalInterface) {
        Disposable disposable = Observable.just(request)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<REQUEST, ObservableSource<HttpBaseResponse<RESPONSE>>>() {
                    @Override
                    public ObservableSource<HttpBaseResponse<RESPONSE>> apply(REQUEST request) throws Exception {
                        // createService runs here on the io thread, so a call made before the
                        // client is built reaches onFailed with the default message rather than
                        // throwing to the caller.
                        return originalInterface.request(createService(service), request);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpBaseResponse<RESPONSE>>() {
                    @Override
                    public void accept(HttpBaseResponse<RESPONSE> response) throws Exception {
                        // The whole envelope is passed on unchecked; judging its success flag is
                        // left to the callback.
                        originalInterface.onSucceed(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        originalInterface.onFailed(throwable, getErrorMessage(throwable));
                    }
                });

        // Registration happens after subscribe, so the request may already be running or finished
        // by the time the tag can cancel it.
        add(object, disposable);
        return disposable;
    }

    public static <SERVICE, REQUEST, RESPONSE> Disposable http(
            @NonNull Object object,
            @NonNull final Class<SERVICE> service,
            @NonNull REQUEST request,
            @NonNull final Http.OnOperationInterface<SERVICE, REQUEST, RESPONSE> operationInterface) {
        Disposable disposable = Observable.just(request)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<REQUEST, ObservableSource<HttpBaseResponse<RESPONSE>>>() {
                    @Override
                    public ObservableSource<HttpBaseResponse<RESPONSE>> apply(REQUEST request) throws Exception {
                        return operationInterface.request(createService(service), request);
                    }
                })
                .map(new Function<HttpBaseResponse<RESPONSE>, RESPONSE>() {
                    @Override
                    public RESPONSE apply(HttpBaseResponse<RESPONSE> response) throws Exception {
                        // RxJava 2 forbids null items, so a success without data cannot be emitted
                        // from map; it is carried out as an HttpArgumentException with isSuccess
                        // true instead.
                        boolean isSuccess;
                        // One level of nesting is unwrapped: when getP() is non-null, its success
                        // flag, data and message are used in place of the outer ones.
                        if (response.getP() != null) {
                            response = response.getP();
                        }
                        isSuccess = response.isSuccess();
                        // Trace: success with data emits the data. Success with null data throws
                        // with isSuccess true. Any failure throws with isSuccess false and the
                        // server's message.
                        if (isSuccess && response.getDatas() != null) {
                            return response.getDatas();
                        } else {
                            throw new Http.HttpArgumentException(isSuccess, response.getMessage());
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RESPONSE>() {
                    @Override
                    public void accept(RESPONSE datas) throws Exception {
                        operationInterface.onSucceed(datas);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof Http.HttpArgumentException) {
                            Http.HttpArgumentException e = (Http.HttpArgumentException) throwable;
                            // isSuccess true turns the exception back into onSucceed(null); false
                            // goes to onFailed with the server message, bypassing getErrorMessage.
                            if (e.isSuccess) {
                                operationInterface.onSucceed(null);
                            } else {
                                operationInterface.onFailed(e, e.getMessage());
                            }
                        } else {
                            // Network, parsing and other failures get the type-based message, as
                            // in the other overloads.
                            operationInterface.onFailed(throwable, getErrorMessage(throwable));
                        }
                    }
                });

        add(object, disposable);
        return disposable;
    }

    public static <SERVICE, REQUEST> Disposable http(
            @Nullable Object object,
            @NonNull final Class<SERVICE> service,
            @NonNull REQUEST request,
            @NonNull final Http.OnStringInterface<SERVICE, REQUEST> originalInterface) {
        Disposable disposable = Observable.just(request)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<REQUEST, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(REQUEST request) throws Exception {
                        return originalInterface.request(createService(service), request);
                    }
                })
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody responseBody) throws Exception {
                        // string() reads the whole body before observeOn, so this blocking read
                        // stays on the io thread.
                        return responseBody.string();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        originalInterface.onSucceed(body);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        originalInterface.onFailed(throwable, getErrorMessage(throwable));
                    }
                });

        // A null tag skips registration; the caller can then cancel only through the returned
        // Disposable.
        if (object != null) {
            add(object, disposable);
        }
        return disposable;
    }

    /**
     * create service
     *
     * @param clazz class
     * @param <T>   class type
     * @return this class instance
     */
    static <T> T createService(@NonNull Class<T> clazz) {
        // Looks up the singleton on every call, so each service comes from the Retrofit current at
        // call time.
        return HttpClient.get().createService(clazz);
    }

    private static String getErrorMessage(Throwable throwable) {
        String errorMessage = "网络异常";
        // Checks run in order and the first match wins. An HttpException yields the same text as
        // the default, and any other type, such as IllegalArgumentException, keeps the default.
        if (throwable instanceof SocketTimeoutException) {//请求超时
            errorMessage = "请求超时";
        } else if (throwable instanceof ConnectException) { //网络连接失败
            errorMessage = "网络中断，请检查您的网络状态";
        } else if (throwable instanceof HttpException) { //HTTP 响应异常
            errorMessage = "网络异常";
        } else if (throwable instanceof JsonSyntaxException) { //数据具体异常
            errorMessage = "数据异常";
        }
        return errorMessage;
    }

}
