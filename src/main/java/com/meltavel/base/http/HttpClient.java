/*
 * Keeps one process-wide Retrofit instance that API service proxies are created from. Builder
 * gathers timeouts, cache, interceptors and logging settings. build turns them into an
 * OkHttpClient, wraps it in a Retrofit with Gson conversion and an RxJava2 call adapter, and
 * stores that in the singleton through init. createService fails until a build has run, and each
 * later build replaces the stored Retrofit.
 */
package com.meltavel.base.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    private Retrofit mRetrofit;

    private HttpClient() {

    }

    private void init(Retrofit retrofit) {
        mRetrofit = retrofit;
    }

    static HttpClient get() {
        return Holder.sInstance;
    }

    <T> T createService(@NonNull Class<T> clazz) {
        // Guards against use before any Builder.build; it throws instead of returning null.
        if (mRetrofit == null) {
            throw new IllegalArgumentException("must invoke init");
        }
        return mRetrofit.create(clazz);
    }

    public static class Builder {

        private Cache cache;
        private List<Interceptor> interceptors;
        /**
         * Timeouts are in milliseconds. readTimeout and connectTimeout copy writeTimeout's 10000
         * only at field initialisation, so each setter afterwards changes just its own value.
         */
        private int writeTimeout = 10000;
        private int readTimeout = writeTimeout;
        private int connectTimeout = readTimeout;
        private String baseUrl;
        private HttpLoggingInterceptor.Logger logger = HttpLoggingInterceptor.Logger.DEFAULT;
        private HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;

        public Builder(@NonNull String baseUrl) {
            this.baseUrl = baseUrl;
            interceptors = new ArrayList<>();
        }

        public Builder addInterceptor(@Nullable Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder cache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Builder writeTimeout(int writeTimeout) {
            // Zero or negative values are ignored and the previous value is kept; for example,
            // writeTimeout(0) leaves 10000.
            if (writeTimeout > 0) {
                this.writeTimeout = writeTimeout;
            }
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            if (readTimeout > 0) {
                this.readTimeout = readTimeout;
            }
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            if (connectTimeout > 0) {
                this.connectTimeout = connectTimeout;
            }
            return this;
        }

        public Builder logger(@NonNull HttpLoggingInterceptor.Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder level(@NonNull HttpLoggingInterceptor.Level level) {
            this.level = level;
            return this;
        }

        void build() {
            OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
            okBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            if (cache != null) {
                okBuilder.cache(cache);
            }
            for (Interceptor interceptor : interceptors) {
                okBuilder.addInterceptor(interceptor);
            }
            // The logging interceptor is added after all caller interceptors, so OkHttp runs it
            // last among application interceptors and it logs requests as those earlier ones left
            // them.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logger);
            interceptor.setLevel(level);
            okBuilder.addInterceptor(interceptor);
            OkHttpClient client = okBuilder.build();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            // Storing into the singleton is the only output; build returns nothing, and a second
            // call overwrites the first Retrofit.
            HttpClient.get()
                    .init(retrofit);
        }

    }

    /**
     * Holder is loaded on first access, so JVM class initialisation creates the instance lazily
     * and exactly once.
     */
    private static class Holder {
        static HttpClient sInstance = new HttpClient();
    }

}
