/*
 * Adds the current token as a ticket query parameter to every outgoing request before passing it
 * down the OkHttp chain.
 */
package com.meltavel.mobilemiddle.http.interceptor;

import android.support.annotation.NonNull;

import com.meltavel.mobilemiddle.constant.LekeConstants;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class TicketInterceptor implements Interceptor {

    public void setTicket(){
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // The token is read on each call, so a value set with setToken applies to the next
        // request. addQueryParameter appends even if the url already has a ticket.
        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("ticket", LekeConstants.Token.getToken())
                .build();
        request = request.newBuilder().url(url).build();
        return chain.proceed(request);
    }
}
