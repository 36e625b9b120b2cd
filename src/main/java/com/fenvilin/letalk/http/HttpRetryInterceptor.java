package com.fenvilin.letalk.http;

import com.meltavel.log.watcher.Debugger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class HttpRetryInterceptor implements Interceptor {


    /**
     * Counts the repeats already made, and is compared against mMaxRetry before each repeat.
     */
    private int mRetryNum = 0;
    private int mMaxRetry;


    public HttpRetryInterceptor(int retry) {
        mMaxRetry = retry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Debugger.d("HttpRetryInterceptor", "intercept, mRetryNum is " + mRetryNum + ", mMaxRetry is " + mMaxRetry);
        Response response = chain.proceed(request);
        // Re-sends the same request while response.isSuccessful() is false and retries remain, and each
        // repeat replaces the previous response.
        while (!response.isSuccessful() && mRetryNum < mMaxRetry) {
            mRetryNum++;
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
