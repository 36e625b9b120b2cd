/*
 * Public static entry point to the HTTP layer: init builds the shared client from a Builder, and
 * the other methods pass straight through to RealHttpManager. The http overloads are picked at
 * compile time by the callback type. They drop the Disposable that RealHttpManager returns, so the
 * only way to cancel them is remove with the same tag.
 */
package com.meltavel.base.http;

import android.support.annotation.NonNull;

import io.reactivex.disposables.Disposable;

public final class HttpManager {

    public static void init(@NonNull HttpClient.Builder builder) {
        // The class lock only serialises concurrent init calls; whichever runs last leaves its
        // Retrofit in place.
        synchronized (HttpManager.class) {
            builder.build();
        }
    }

    /**
     * create service
     *
     * @param clazz class
     * @param <T>   class type
     * @return this class instance
     */
    public static <T> T createService(@NonNull Class<T> clazz) {
        return RealHttpManager.createService(clazz);
    }

    /**
     * manual add HttpDisposable
     *
     * @param object    http tag
     * @param disposable disposable
     */
    public static void add(Object object, Disposable disposable) {
        RealHttpManager.add(object, disposable);
    }

    /**
     * manual cancel HttpDisposable
     *
     * @param object http tag
     */
    public static void remove(Object object) {
        // Disposes every request registered under a tag with a matching toString, then forgets the
        // tag.
        RealHttpManager.remove(object);
    }

    public static <SERVICE, REQUEST, RESPONSE> void http(
            @NonNull Object object,
            @NonNull Class<SERVICE> service,
            @NonNull REQUEST request,
            @NonNull Http.OnOriginalInterface<SERVICE, REQUEST, RESPONSE> http) {
        RealHttpManager.http(object, service, request, http);
    }

    public static <SERVICE, REQUEST, RESPONSE> void http(
            @NonNull Object object,
            @NonNull Class<SERVICE> service,
            @NonNull REQUEST request,
            @NonNull Http.OnOperationInterface<SERVICE, REQUEST, RESPONSE> http) {
        RealHttpManager.http(object, service, request, http);
    }

    public static <SERVICE, REQUEST> void http(
            @NonNull Object object,
            @NonNull Class<SERVICE> service,
            @NonNull REQUEST request,
            @NonNull Http.OnStringInterface<SERVICE, REQUEST> http) {
        RealHttpManager.http(object, service, request, http);
    }

}
