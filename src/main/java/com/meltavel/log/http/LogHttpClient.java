/*
 * Holds one process-wide Retrofit client for the log server and hands out service proxies built
 * from it. getInstance creates the client on first use with a 10 MiB disk cache next to the
 * debugger's cache folder, 10-second timeouts and a chain of interceptors. createService then
 * turns a service interface such as LogHttpService into a proxy and keeps it for later calls.
 */
package com.meltavel.log.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenvilin.letalk.http.ServerConfig;
import com.meltavel.log.watcher.Debugger;
import com.meltavel.log.watcher.DebuggerManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LogHttpClient {

    private static final String TAG = LogHttpClient.class.getName();

    private static final String BASE_URL = "https://api.logserver.example/api/w/";
    /**
     * Milliseconds, so 10000 gives a 10-second read, write and connect timeout.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Extra attempts after a failed response, so a request is tried at most four times.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Volatile so the double-checked read in getInstance sees a fully built client.
     */
    private static volatile LogHttpClient sInstance;
    private Retrofit mRetrofit;
    /**
     * Proxies already made by createService, keyed by service interface and guarded by
     * createService's lock.
     */
    private HashMap<Class, Object> mServices = new HashMap<>();

    private LogHttpClient(@NonNull File cacheFolder, long cacheMaxSize) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new LoggerInterceptor());
        TicketInterceptor ticketInterceptor = new TicketInterceptor();
        // Application interceptors run in the order they are added below. The retry interceptor
        // comes before the ticket and logging interceptors, so each retry passes through
        // TicketInterceptor and the logger again and gets its ticket added afresh.
        RetryInterceptor retryInterceptor = new RetryInterceptor(MAX_RETRY_COUNT);

        // Cache files go in cacheFolder, capped at cacheMaxSize bytes.
        Cache cache = new Cache(cacheFolder, cacheMaxSize);
        // BODY level logs headers and full bodies. LoggerInterceptor then masks the ticket and
        // splits or drops long output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // the three timeouts, all set to TIMEOUT
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .cache(cache)
                .addInterceptor(ServerConfig.INTERCEPTOR)
                .addInterceptor(retryInterceptor)
                .addInterceptor(ticketInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();

        // Relative paths resolve against BASE_URL, and all bodies go through ConverterFactory.
        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addConverterFactory(ConverterFactory.create())
                .build();
    }

    /**
     * Builds the client once under the class lock, and later calls return the same instance.
     */
    public static LogHttpClient getInstance(Context appContext) {
        if (sInstance == null) {
            synchronized (LogHttpClient.class) {
                if (sInstance == null) {
                    // The http folder sits beside the debugger's cache directory, under its
                    // parent. A failed mkdir is only logged and the client is still built.
                    File appCacheFolder = DebuggerManager.getDefault().getParentCacheDir().getParentFile();
                    File httpCache = new File(appCacheFolder, "http");
                    if (!httpCache.exists()) {
                        boolean bResult = httpCache.mkdir();
                        if (!bResult) {
                            Debugger.w(TAG, "getInstance, failed to mkdir httpCache!");
                        }
                    }
                    // 10 * 1024 * 1024 gives a cache limit of 10,485,760 bytes.
                    sInstance = new LogHttpClient(httpCache, 10 * 1024 * 1024);
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized so two threads asking for the same interface get one shared proxy.
     */
    public synchronized <T> T createService(Class<T> service) {
        Object result = mServices.get(service);
        if (result == null) {
            result = mRetrofit.create(service);
            mServices.put(service, result);
        }
        //noinspection unchecked
        return (T) result;
    }
}
