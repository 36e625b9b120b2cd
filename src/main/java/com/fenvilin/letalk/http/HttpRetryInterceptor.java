package com.fenvilin.letalk.http;

import com.meltavel.log.watcher.Debugger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class HttpRetryInterceptor implements Interceptor {


    /**
     * Only logged; the repeats of each request are counted locally in intercept.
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
        int retryNum = 0;
        // Re-sends the same request while response.isSuccessful() is false and retries remain, and each
        // repeat replaces the previous response.
        while (!response.isSuccessful() && retryNum < mMaxRetry) {
            retryNum++;
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
