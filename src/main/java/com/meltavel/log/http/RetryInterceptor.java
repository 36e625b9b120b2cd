package com.meltavel.log.http;

import com.meltavel.log.watcher.Debugger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Re-sends a request whose response is not successful, up to a fixed number of extra times, and
 * returns the last response.
 */
public class RetryInterceptor implements Interceptor {

    private static final String TAG = "RetryInterceptor";
    private int mMaxRetry;

    public RetryInterceptor(int maxRetry) {
        mMaxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // the retry budget applies to each request separately
        int retryNum = 0;

        Debugger.d(TAG, "intercept, mRetryNum is " + retryNum + ", mMaxRetry is " + mMaxRetry);
        Response response = chain.proceed(request);
            // 如果错误进行重连
        while (!response.isSuccessful() && retryNum < mMaxRetry){
            retryNum ++;
            // The failed response is closed before the next attempt so its body and connection are
            // released.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
