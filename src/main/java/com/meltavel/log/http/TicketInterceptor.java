/*
 * Adds the app token as a "ticket" query parameter to each outgoing request.
 */
package com.meltavel.log.http;

import android.support.annotation.NonNull;

import com.meltavel.log.watcher.Debugger;
import com.meltavel.log.watcher.DebuggerManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 给每个请求,添加上ticket
 */
class TicketInterceptor implements Interceptor {

    private static final String TAG = "TicketInterceptor";

    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        // Read on each request, so a new token from DebuggerManager applies to the next call
        // without rebuilding the client.
        String appToken = DebuggerManager.getDefault().getAppToken();
        // Logs only whether the token is null, never its value.
        Debugger.d(TAG, "intercept, appToken is " + (appToken == null ? "null" : "<hidden>"));
        final Request original = chain.request();
        // addQueryParameter appends, so a URL that already has a ticket parameter ends up with
        // two.
        final HttpUrl originalHttpUrl = original.url();
        // put the token into the "ticket" query parameter
        final HttpUrl url = originalHttpUrl.newBuilder()
                .addQueryParameter("ticket",appToken)
                .build();
        Request request = original.newBuilder()
                .url(url)
                .build();

        // The rebuilt request, not the original, goes on down the chain.
        return chain.proceed(request);
    }


}
