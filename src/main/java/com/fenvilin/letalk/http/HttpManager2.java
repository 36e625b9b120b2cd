/*
 * Wraps OkHttp, Retrofit and HttpURLConnection in one eagerly created singleton that sends signed
 * GET requests, form and JSON posts, and multipart uploads, and downloads bitmaps and files for
 * the app. The constructor builds two OkHttp clients. client serves most calls and both Retrofit
 * instances. progressClient is used only by downloadFile, and it alone gets the disk cache, the
 * connection pool and a body-wrapping interceptor. Most asynchronous methods finish on the main
 * thread, either by posting through mainHandler after reading the reply on OkHttp's thread or, in
 * postForm and postJson, by observing on RxJava's main-thread scheduler; either way they call a
 * nested callback interface with the request's tag so callers can match replies to requests.
 * enqueue, sendRequest and uploadFiles instead pass a raw OkHttp Callback straight through, while
 * uploadBytes and uploadFilesSync block and return their result directly.
 */
package com.fenvilin.letalk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.widget.callback.AbstractProgressListener;
import com.fenvilin.letalk.ui.widget.progress.ProgressResponseBody;
import com.fenvilin.letalk.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import retrofit2.Retrofit;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpManager2 {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors(); // 获取CPU核数
    /**
     * Sized from the core count for progressClient's ConnectionPool: 4 cores give 4 * 2 + 1 = 9
     * idle connections, and 8 cores give 17.
     */
    private static final int poolSize = cpuCount * 2 + 1;

    /**
     * Created during class initialization, so the constructor, with its clients, cache and
     * main-thread Handler, runs exactly once.
     */
    private static HttpManager2 instance = new HttpManager2();

    public static HttpManager2 getInstance() {
        return instance;
    }

    /**
     * Turns a finished response into its body text, or null when the status is not 2xx or reading
     * throws. The finally block closes the response in every case, so callers must not touch its
     * body afterwards. requestJson and getWithParams call this on OkHttp's thread so that only the
     * resulting String crosses to the main thread.
     */
    private static String readSuccessBody(Response response) {
        try {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        } finally {
            response.close();
        }
    }

    /**
     * Shared client for everything except downloadBitmap, downloadFile and the two
     * HttpURLConnection uploads. It carries the 30-second timeouts and both interceptors but no
     * cache.
     */
    private OkHttpClient client;
    /**
     * Used only by downloadFile. Its interceptor casts each request tag to RequestTag, so any
     * request sent through it must carry a RequestTag or no tag at all.
     */
    private OkHttpClient progressClient;
    /**
     * Bound to the main Looper; posting through it is what moves callbacks off OkHttp's dispatcher
     * threads.
     */
    private Handler mainHandler;

    /**
     * Both Retrofit instances share client, so they inherit its timeouts and interceptors and
     * differ only in base URL.
     */
    public Retrofit staticRetrofit;
    /**
     * postForm and postJson create their HttpApi service from this instance on each call.
     */
    public Retrofit apiRetrofit;
    /**
     * The Retrofit most callers name; it is apiRetrofit.
     */
    public Retrofit retrofit;

    /**
     * Private, so the static instance field holds the only object. No other method reassigns
     * client, progressClient or mainHandler once they are set here.
     */
    private HttpManager2() {
        // 连接和读写超时30秒
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // OkHttp runs application interceptors in the order they are added, so
        // ServerConfig.INTERCEPTOR sees each request before the HttpRetryInterceptor built with 3
        // on the next line.
        builder.addInterceptor(ServerConfig.INTERCEPTOR);
        builder.addInterceptor(new HttpRetryInterceptor(3));
        client = builder.build();

        // No converter factory is added, so only Retrofit's built-in conversions are available.
        // The shown HttpApi calls send FormBody or RequestBody and read ResponseBody, which need
        // no converter.
        apiRetrofit = new Retrofit.Builder().client(client).baseUrl("https://api.service.example").build();
        staticRetrofit = new Retrofit.Builder().client(client).baseUrl("http://static.service.example").build();
        // This copies the reference once; replacing apiRetrofit later would leave retrofit
        // pointing at the old instance.
        retrofit = apiRetrofit;

        // 设置httpclient缓存
        Cache cache = new Cache(StringUtils.getCacheDir(), 1024 * 1024 * 300);

        // Keeps up to poolSize idle connections for five minutes. This pool and the cache built
        // just above (1024 * 1024 * 300 = 314,572,800 bytes under StringUtils.getCacheDir()) go
        // only to progressClient, so client and the Retrofit instances share neither.
        ConnectionPool pool = new ConnectionPool(poolSize, 5L, TimeUnit.MINUTES);

        // 带进度的httpclient配置
        progressClient = new OkHttpClient.Builder()
                .cache(cache)
                .connectionPool(pool)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(ServerConfig.INTERCEPTOR)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The tag is read before proceeding. A tag of any other type throws
                        // ClassCastException here, and a missing tag passes a null RequestTag to
                        // ProgressResponseBody.
                        RequestTag tag = (RequestTag) chain.request().tag();
                        Request original = chain.request();
                        Response response = chain.proceed(original);
                        // Only the body is replaced; status, headers and request are carried over.
                        // downloadFile therefore sees the same response but reads its bytes
                        // through ProgressResponseBody, which also receives the tag.
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), tag))
                                .build();
                    }
                }).build();

        // Created last; its Looper is the main one whichever thread runs this constructor.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 使用构建好的request请求异步网络数据
     *
     * @param request
     * @param callback
     */
    public void enqueue(Request request, Callback callback) {
        // The callback runs on an OkHttp worker thread, not the main thread. It owns the Response,
        // so it must close or fully read the body.
        this.client.newCall(request).enqueue(callback);
    }

    /**
     * 拼接票据等参数后发起请求
     *
     * @param url
     * @param ticket
     * @param sign
     * @param type
     * @param json
     * @param extra
     * @param callback
     * @throws UnsupportedEncodingException
     */
    public void sendRequest(String url, String ticket, String sign, String type, String json, Object extra, Callback callback) throws UnsupportedEncodingException {
        // Builds the same signed GET as requestJson but gives the caller's OkHttp Callback the raw
        // result on an OkHttp thread, with no main-thread hop and no body handling.
        final StringBuilder urlBuilder = new StringBuilder(url);
        // ticket, sign and type are appended as given; only json is URL-encoded as UTF-8. For
        // example, json {"id":1} is sent as data=%7B%22id%22%3A1%7D.
        urlBuilder.append("?ticket=" + ticket).append("&_s=" + sign).append("&_m=" + type).append("&data=" + URLEncoder.encode(json, "UTF-8"));
        // 构建请求
        Request.Builder builder = new Request.Builder();
        builder.header("http.useragent", "Android-LeTalk").url(urlBuilder.toString()).get();
        if (null != extra) {
            // Any object may serve as the tag here; the callback gets it back through
            // call.request().tag().
            builder.tag(extra);
        }
        Request request = builder.build();
        this.client.newCall(request).enqueue(callback);
    }

    /**
     * 请求结果回调
     */
    public interface SimpleCallback {
        /**
         * Called for every outcome that has no text: a transport failure, a non-2xx status or an
         * unreadable body. In requestJson and getWithParams it is also called after onResponseText
         * throws, and postForm and postJson report their errors through it too.
         */
        void onResponse(KeyedItem item);

        /**
         * Receives the body text of a 2xx reply. The text may be empty, but every shown caller
         * passes a non-null string.
         */
        void onResponseText(KeyedItem item, String text);
    }

    /**
     * 请求check数据
     *
     * @param url      接口连接
     * @param ticket   编码后的票据
     * @param sign     接口sign
     * @param type     请求的类型(比如get_class_by_id)
     * @param json     传递的json
     * @param extra    请求附带的tag,通过Request的extra传递,这个类型和协议要一致
     * @param callback 回调函数
     */
    public void requestJson(String url, String ticket, String sign, String type, String json, final KeyedItem extra, final SimpleCallback callback) throws UnsupportedEncodingException {
        // Builds the signed GET URL, enqueues it on client, and reports on the main thread through
        // SimpleCallback, returning extra as the tag.
        final StringBuilder urlBuilder = new StringBuilder(url);
        // Unlike sendRequest, an empty or null json is accepted: the conditional yields null, and
        // string concatenation then appends the literal text data=null.
        urlBuilder.append("?ticket=" + ticket).append("&_s=" + sign).append("&_m=" + type).append("&data=" + (TextUtils.isEmpty(json) ? null : URLEncoder.encode(json, "UTF-8")));
        // 构建请求
        Request.Builder builder = new Request.Builder();
        builder.header("http.useragent", "Android-LeTalk").url(urlBuilder.toString()).get();
        if (null != extra) {
            builder.tag(extra);
        }
        Request request = builder.build();

        // This callback runs on an OkHttp thread, and each branch posts to mainHandler before
        // touching the caller's callback.
        HttpManager2.this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag read back is always extra or null, so the KeyedItem cast matches
                        // what was passed in.
                        Object tag = call.request().tag();
                        if (tag == null) {
                            callback.onResponse(null);
                        } else {
                            callback.onResponse((KeyedItem) tag);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read and closed here, before posting, so the main-thread Runnable
                // does no I/O. text is null for a non-2xx status or a failed read.
                final String text = readSuccessBody(response);
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 处理返回消息
                        Object tag = response.request().tag();
                        // The body is read on OkHttp's thread before posting. A failure to read it
                        // leaves text null and is reported through onResponse.
                        try {
                            // Non-null text goes to onResponseText. Null text falls back to
                            // onResponse, the same signal a transport failure produces.
                            if (text != null) {
                                if (tag == null) {
                                    callback.onResponseText(null, text);
                                } else {
                                    callback.onResponseText((KeyedItem) tag, text);
                                }
                            } else {
                                if (tag == null) {
                                    callback.onResponse(null);
                                } else {
                                    callback.onResponse((KeyedItem) tag);
                                }
                            }
                        } catch (Exception e) {
                            // An exception thrown by onResponseText lands here and is followed by
                            // onResponse, so one request can produce both calls.
                            if (tag == null) {
                                callback.onResponse(null);
                            } else {
                                callback.onResponse((KeyedItem) tag);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 通过get方式获取网络数据
     *
     * @param url      连接地址
     * @param params   url后带的请求参数
     * @param extra    传递的tag
     * @param callback 回调
     * @throws UnsupportedEncodingException
     */
    public void getWithParams(String url, Map<String, String> params, KeyedItem extra, final SimpleCallback callback) throws UnsupportedEncodingException {
        // Appends params to url and sends a plain GET without ticket or sign. Delivery matches
        // requestJson: SimpleCallback is called on the main thread and extra comes back as the
        // tag.
        final StringBuilder urlBuilder = new StringBuilder(url);
        // 拼接请求参数
        if (params != null && params.size() > 0) {
            // Parameters follow the map's own iteration order, so a HashMap gives no fixed order.
            // Keys and values are appended as given, without URL encoding.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A ? is added only while the built string has none, so it appears once, before
                // the first entry. A url that already carries a query gets no extra ?.
                if (!urlBuilder.toString().contains("?")) {
                    urlBuilder.append("?");
                }
                urlBuilder.append(StringUtils.concat(StringUtils.concat("&", entry.getKey(), "="), entry.getValue()));
            }
        }
        // 构建请求
        Request.Builder builder = new Request.Builder();
        builder.header("http.useragent", "Android-LeTalk").url(urlBuilder.toString()).get();
        if (null != extra) {
            builder.tag(extra);
        }
        Request request = builder.build();

        HttpManager2.this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = call.request().tag();
                        if (tag == null) {
                            callback.onResponse(null);
                        } else {
                            callback.onResponse((KeyedItem) tag);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // As in requestJson, readSuccessBody reads and closes the body on OkHttp's thread,
                // and only the String is posted.
                final String text = readSuccessBody(response);
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 处理返回消息
                        Object tag = response.request().tag();
                        try {
                            if (text != null) {
                                if (tag == null) {
                                    callback.onResponseText(null, text);
                                } else {
                                    callback.onResponseText((KeyedItem) tag, text);
                                }
                            } else {
                                if (tag == null) {
                                    callback.onResponse(null);
                                } else {
                                    callback.onResponse((KeyedItem) tag);
                                }
                            }
                        } catch (Exception e) {
                            // As in requestJson, an exception from onResponseText is followed by
                            // onResponse for the same request.
                            if (tag == null) {
                                callback.onResponse(null);
                            } else {
                                callback.onResponse((KeyedItem) tag);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取到结果回调
     */
    public interface ResultCallback {
        /**
         * Receives the parsed reply only when JsonParser.parseResponse returned a response whose
         * success flag is set.
         */
        void onResult(KeyedItem item, ApiResponse res);

        /**
         * msg is null for transport failures, non-2xx statuses and a null parse result. It is the
         * server's message when success is false, and a fixed parse-failure text on
         * JsonSyntaxException.
         */
        void onResultError(KeyedItem item, String msg);
    }

    /**
     * 带参数传递的网络请求数据
     *
     * @param url
     * @param ticket
     * @param sign
     * @param type
     * @param json
     * @param extra
     * @param callback
     */
    public void requestParsed(String url, String ticket, String sign, String type, String json, final KeyedItem extra, final ResultCallback callback) throws UnsupportedEncodingException {
        // Sends the same signed GET as sendRequest, then parses the body with
        // JsonParser.parseResponse on OkHttp's thread. It reports on the main thread through
        // ResultCallback, choosing onResult or onResultError from the parse result.
        final StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("?ticket=" + ticket).append("&_s=" + sign).append("&_m=" + type).append("&data=" + URLEncoder.encode(json, "UTF-8"));
        // 构建请求
        Request.Builder builder = new Request.Builder();
        builder.header("http.useragent", "Android-LeTalk").url(urlBuilder.toString()).get();
        if (null != extra) {
            builder.tag(extra);
        }
        Request request = builder.build();

        HttpManager2.this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = call.request().tag();
                        // instanceof is used instead of a plain cast, so a missing tag, or a tag
                        // of another type, reaches the callback as null.
                        if (!(tag instanceof KeyedItem)) {
                            callback.onResultError(null, null);
                        } else {
                            callback.onResultError((KeyedItem) tag, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close. Running on OkHttp's thread keeps the parsing off the main
                    // thread.
                    String res = response.body().string();
                    try {
                        final ApiResponse apiResponse = JsonParser.parseResponse(res);

                        // A null parse result is reported with a null message, the same as a
                        // transport failure.
                        if (apiResponse == null) {
                            // 数据解析错误
                            HttpManager2.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Object tag = response.request().tag();
                                    callback.onResultError(tag instanceof KeyedItem ? (KeyedItem) tag : null, null);
                                }
                            });
                        } else {
                            // 处理返回消息
                            if (apiResponse.success) {
                                // apiResponse is captured as final so the Runnable can hand the
                                // same parsed object to onResult on the main thread.
                                HttpManager2.this.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Object tag = response.request().tag();
                                        if (!(tag instanceof KeyedItem)) {
                                            callback.onResult(null, apiResponse);
                                        } else {
                                            callback.onResult((KeyedItem) tag, apiResponse);
                                        }
                                    }
                                });
                            } else {
                                // When success is false, the server's message field is forwarded
                                // unchanged.
                                HttpManager2.this.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Object tag = response.request().tag();
                                        if (!(tag instanceof KeyedItem)) {
                                            callback.onResultError(null, apiResponse.message);
                                        } else {
                                            callback.onResultError((KeyedItem) tag, apiResponse.message);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // 数据解析错误
                        HttpManager2.this.mainHandler.post(new Runnable() {
                            // The fixed message lets callers tell a malformed reply apart from a
                            // transport failure, whose message is null.
                            @Override
                            public void run() {
                                Object tag = response.request().tag();
                                if (!(tag instanceof KeyedItem)) {
                                    callback.onResultError(null, "数据解析失败");
                                } else {
                                    callback.onResultError((KeyedItem) tag, "数据解析失败");
                                }
                            }
                        });
                    }
                } else {
                    // Closed immediately because the body is not read on this branch. The Runnable
                    // only reads request().tag(), which is still available after close.
                    response.close();
                    HttpManager2.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Object tag = response.request().tag();
                            if (!(tag instanceof KeyedItem)) {
                                callback.onResultError(null, null);
                            } else {
                                callback.onResultError((KeyedItem) tag, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取bitmap的回调
     */
    public interface BitmapCallback {
        /**
         * bitmap is whatever BitmapFactory.decodeStream returned, which is null when the bytes
         * cannot be decoded, so implementations must accept null.
         */
        void onBitmap(KeyedItem extra, Bitmap bitmap);

        /**
         * In requestBitmap and downloadBitmap, msg is always null, so a non-2xx status and a
         * transport failure look the same to the callback.
         */
        void onResultError(KeyedItem extra, String msg);
    }

    /**
     * 网络获取bitmap
     *
     * @param url
     * @param ticket
     * @param sign
     * @param type
     * @param json
     * @param extra
     * @param callback
     * @throws UnsupportedEncodingException
     */
    public void requestBitmap(String url, String ticket, String sign, String type, String json, final KeyedItem extra, final BitmapCallback callback) throws UnsupportedEncodingException {
        // Sends the same signed GET as sendRequest on client, decodes a 2xx body into a Bitmap on
        // OkHttp's thread, and hands the Bitmap to the main thread.
        final StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("?ticket=" + ticket).append("&_s=" + sign).append("&_m=" + type).append("&data=" + URLEncoder.encode(json, "UTF-8"));
        // 构建请求
        Request.Builder builder = new Request.Builder();
        builder.header("http.useragent", "Android-LeTalk").url(urlBuilder.toString()).get();
        if (null != extra) {
            builder.tag(extra);
        }
        Request request = builder.build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = call.request().tag();
                        if (!(tag instanceof KeyedItem)) {
                            callback.onResultError(null, null);
                        } else {
                            callback.onResultError((KeyedItem) tag, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Decoding happens on the network thread before the body is closed, so the
                    // whole image is fetched and decoded off the main thread.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // Closed once decoding ends; after this only the Bitmap and the request tag
                    // are used.
                    response.close();
                    HttpManager2.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Object tag = response.request().tag();
                            if (!(tag instanceof KeyedItem)) {
                                callback.onBitmap(null, bitmap);
                            } else {
                                callback.onBitmap((KeyedItem) tag, bitmap);
                            }
                        }
                    });
                } else {
                    response.close();
                    HttpManager2.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Object tag = response.request().tag();
                            if (!(tag instanceof KeyedItem)) {
                                callback.onResultError(null, null);
                            } else {
                                callback.onResultError((KeyedItem) tag, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取网络图片
     *
     * @param url
     * @param extra
     * @param callback
     */
    public void downloadBitmap(String url, final KeyedItem extra, final BitmapCallback callback) throws UnsupportedEncodingException {
        // Fetches an image from the address that ServerConfig.resolve returns for url, with no
        // ticket, sign or user-agent header, and decodes it the same way requestBitmap does.
        Request.Builder builder = new Request.Builder();
        builder.url(ServerConfig.resolve(url)).get();
        if (null != extra) {
            builder.tag(extra);
        }
        Request request = builder.build();

        // A new OkHttpClient is created for each call, so this request uses OkHttp's default
        // settings and none of client's interceptors, timeouts or connections.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = call.request().tag();
                        if (!(tag instanceof KeyedItem)) {
                            callback.onResultError(null, null);
                        } else {
                            callback.onResultError((KeyedItem) tag, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Decoded and closed on OkHttp's thread, as in requestBitmap; a null decode
                    // result still goes to onBitmap.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    response.close();
                    HttpManager2.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Object tag = response.request().tag();
                            if (!(tag instanceof KeyedItem)) {
                                callback.onBitmap(null, bitmap);
                            } else {
                                callback.onBitmap((KeyedItem) tag, bitmap);
                            }
                        }
                    });
                } else {
                    response.close();
                    HttpManager2.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Object tag = response.request().tag();
                            if (!(tag instanceof KeyedItem)) {
                                callback.onResultError(null, null);
                            } else {
                                callback.onResultError((KeyedItem) tag, null);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * 文件上传使用所需参数
     */
    public static class Param {
        /**
         * Written into the uploadFiles query string as name=paramValue. The no-argument
         * constructor leaves both fields null, which string concatenation turns into the text
         * null.
         */
        String name;
        String paramValue;

        public Param() {
        }

        public Param(String name, String paramValue) {
            this.name = name;
            this.paramValue = paramValue;
        }
    }

    /**
     * 文件上传
     *
     * @param url
     * @param callback
     * @param extra
     * @param files
     * @param filedNames
     * @param params
     */
    public void uploadFiles(String url, File[] files,
                            String[] filedNames,
                            Callback callback,
                            Object extra,
                            String json,
                            Param... params) throws IOException {
        // Builds a query string from params and json, then posts the files as a multipart body
        // built by buildMultipartRequest on client. The raw OkHttp Callback is passed through with
        // no main-thread hop.
        final StringBuilder urlBuilder = new StringBuilder(url);

        if (params.length > 0) {
            // The first param opens the query with ?, followed directly by data when json is
            // non-empty; later params come after data. For params a=1 and b=2 with json {}, the
            // query is ?a=1&data=%7B%7D&b=2.
            for (int i = 0; i < params.length; i++) {
                if (i == 0) {
                    urlBuilder.append("?").append((params[i].name + "=")).append(params[i].paramValue);
                    if(!TextUtils.isEmpty(json)){
                        urlBuilder.append("&data=" + URLEncoder.encode(json, "UTF-8"));
                    }
                } else {
                    // Param names and values are appended as given; only json is URL-encoded.
                    urlBuilder.append("&" + (params[i].name + "=")).append(params[i].paramValue);
                }
            }
        } else {
            if(!TextUtils.isEmpty(json)){
                // With no params, data alone opens the query. With no params and an empty json,
                // the url is left unchanged.
                urlBuilder.append("?data=" + URLEncoder.encode(json, "UTF-8"));
            }
        }

        // 构建请求
        Request request = buildMultipartRequest(urlBuilder.toString(), files, filedNames);
        // buildMultipartRequest reads files and filedNames in parallel, so filedNames needs an
        // entry for each file.
        this.client.newCall(request).enqueue(callback);
    }

    /**
     * Posts json as the form field data through apiRetrofit's HttpApi.postForm, sending ticket,
     * sign, method, type, device and vercode in a separate map. The call runs synchronously inside
     * an Observable on the io scheduler, and its result is observed on the main thread, where
     * SimpleCallback is called.
     */
    public void postForm(final String url, final String sign, final String method, final String type, final String json, final KeyedItem tag, final SimpleCallback callback) {
        Observable.create(new ObservableOnSubscribe<retrofit2.Response<ResponseBody>>() {
            @Override
            public void subscribe(ObservableEmitter<retrofit2.Response<ResponseBody>> e) throws Exception {
                Map<String, Object> params = new HashMap<>();
                // ticket and vercode are read from IMLoginManager when the Observable is
                // subscribed, which happens as soon as this method calls subscribe.
                params.put("ticket", IMLoginManager.getInstance().getTicket());
                params.put("_s", sign);
                params.put("_m", method);
                // Only postForm sends type; postJson builds the same map without it.
                params.put("type", type);
                params.put("device", "Android");
                params.put("vercode", IMLoginManager.getInstance().getVerCode());

                FormBody.Builder builder = new FormBody.Builder();

                // Only data goes in the form body; the other values go to HttpApi.postForm as a
                // separate map.
                builder.add("data", json);

                FormBody body = builder.build();
                // execute() blocks the io thread. An exception from it, or from building the map,
                // goes to onError instead of onNext.
                e.onNext(HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postForm(url, params, body).execute());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<retrofit2.Response<ResponseBody>>() {
            // The Disposable is not kept, so the request cannot be cancelled from here once it has
            // started.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(retrofit2.Response<ResponseBody> value) {
                if (callback != null) {
                    if (value == null) {
                        callback.onResponse(tag);
                    } else {
                        // isSuccessful() is true only for 2xx statuses; any other status becomes
                        // onResponse(tag), the same as a failure.
                        if (value.isSuccessful()) {
                            String result = null;
                            try {
                                // bytes() reads the whole body and closes it here on the main
                                // thread, and the text is decoded with the platform default
                                // charset.
                                result = new String(value.body().bytes(), Charset.defaultCharset());
                                callback.onResponseText(tag, result);
                            } catch (IOException e) {
                                callback.onResponse(tag);
                            }
                        } else {
                            callback.onResponse(tag);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Exceptions from execute() or from building the request end here as
                // onResponse(tag), the same signal as a non-2xx reply.
                if (callback != null)
                    callback.onResponse(tag);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 以json为请求体的post请求
     *
     * @param url
     * @param sign
     * @param method
     * @param json
     * @param tag
     * @param callback
     */
    public void postJson(final String url, final String sign, final String method, final Map<String, Object> json, final KeyedItem tag, final SimpleCallback callback) {
        // Works like postForm but serializes the json map with JsonParser.toJson into an
        // application/json body and sends it through HttpApi.postJson. Its parameter map has no
        // type entry.
        Observable.create(new ObservableOnSubscribe<retrofit2.Response<ResponseBody>>() {
            @Override
            public void subscribe(ObservableEmitter<retrofit2.Response<ResponseBody>> e) throws Exception {
                Map<String, Object> params = new HashMap<>();
                params.put("ticket", IMLoginManager.getInstance().getTicket());
                params.put("_s", sign);
                params.put("_m", method);
                params.put("device", "Android");
                params.put("vercode", IMLoginManager.getInstance().getVerCode());

                String data = JsonParser.toJson(json);
                // The media type includes charset=utf-8, so OkHttp encodes data as UTF-8 bytes.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);

                // As in postForm, a fresh HttpApi service is created from apiRetrofit on each call
                // and executed synchronously on the io thread.
                e.onNext(HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postJson(url, params, body).execute());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<retrofit2.Response<ResponseBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(retrofit2.Response<ResponseBody> value) {
                if (callback != null) {
                    if (value == null) {
                        callback.onResponse(tag);
                    } else {
                        if (value.isSuccessful()) {
                            String result = null;
                            try {
                                result = new String(value.body().bytes(), Charset.defaultCharset());
                                callback.onResponseText(tag, result);
                            } catch (IOException e) {
                                callback.onResponse(tag);
                            }
                        } else {
                            callback.onResponse(tag);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null)
                    callback.onResponse(tag);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 异步上传数据，需要传递data
     *
     * @param url
     * @param json
     * @param callback
     */
    public void postData(final String url, final String json, final KeyedItem tag, final DataCallback callback) {
        // 构建请求参数
        FormBody.Builder builder = new FormBody.Builder();
        // 过滤掉json里可能带的换行符
        builder.add("data", TextUtils.isEmpty(json) ? "" : json.replaceAll("\n", ""));

        // Only newline characters are stripped above, so {\n"a":1\n} is sent as {"a":1}, while any
        // \r remains; a null or empty json becomes an empty data value. The form goes to url as
        // given, with no ticket or sign, on client.
        FormBody body = builder.build();
        // The request carries tag as given, so a null tag leaves the callbacks below with a null
        // KeyedItem.
        Request request = new Request.Builder().url(url).post(body).tag(tag).build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = call.request().tag();
                        if (!(tag instanceof KeyedItem)) {
                            callback.onFailure(null, null);
                        } else {
                            callback.onFailure((KeyedItem) tag, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads and closes the body on OkHttp's thread, and parsing happens
                    // here too before anything is posted.
                    String res = response.body().string();
                    try {
                        final ApiResponse apiResponse = JsonParser.parseResponse(res);
                        if (apiResponse == null) {
                            HttpManager2.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Object tag = response.request().tag();
                                    callback.onFailure(tag instanceof KeyedItem ? (KeyedItem) tag : null, null);
                                }
                            });
                        } else if (apiResponse.success) {
                            HttpManager2.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Object tag = response.request().tag();
                                    if (!(tag instanceof KeyedItem)) {
                                        // On success only apiResponse.message is passed on; the
                                        // parsed datas is not forwarded through DataCallback.
                                        callback.onSuccess(null, apiResponse.message);
                                    } else {
                                        callback.onSuccess((KeyedItem) tag, apiResponse.message);
                                    }
                                }
                            });
                        } else {
                            HttpManager2.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Object tag = response.request().tag();
                                    if (!(tag instanceof KeyedItem)) {
                                        callback.onFailure(null, apiResponse.message);
                                    } else {
                                        callback.onFailure((KeyedItem) tag, apiResponse.message);
                                    }
                                }
                            });
                        }
                    } catch (JsonSyntaxException e) {
                        HttpManager2.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Object tag = response.request().tag();
                                if (!(tag instanceof KeyedItem)) {
                                    callback.onFailure(null, "数据解析失败");
                                } else {
                                    callback.onFailure((KeyedItem) tag, "数据解析失败");
                                }
                            }
                        });
                    }
                } else {
                    response.close();
                    HttpManager2.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Object tag = response.request().tag();
                            if (!(tag instanceof KeyedItem)) {
                                callback.onFailure(null, null);
                            } else {
                                callback.onFailure((KeyedItem) tag, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传数据完成状态回调
     */
    public interface DataCallback {
        /**
         * On both paths msg is the server's message. onFailure also receives null for transport
         * errors, non-2xx statuses and a null parse result, and a fixed text on
         * JsonSyntaxException.
         */
        void onSuccess(KeyedItem tag, String msg);

        void onFailure(KeyedItem tag, String msg);
    }

    /**
     * 文件上传
     *
     * @param file
     * @param ticket
     * @param callback
     * @param tag
     */
    public void uploadFile(File file,
                           String ticket,
                           final ResultCallback callback,
                           KeyedItem tag) {

        // 构建url
        StringBuffer uploadUrl = new StringBuffer("https://www.service.example/api/w/common/upload/fileUpload.htm?ticket=").append(ticket);
        // 文件请求参数构建
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        // Uploads one file as the multipart field file to a fixed upload address, with ticket
        // appended as given, on client. The reply is parsed as in requestParsed and reported
        // through ResultCallback on the main thread. FORM makes the body multipart/form-data,
        // unlike buildMultipartRequest, which never sets a type.
        multipartBuilder.setType(MultipartBody.FORM);

        // getContentType guesses the content type from the file name. The body streams from the
        // file on disk when OkHttp writes the request, so the file must still exist at that point.
        multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + "file" + "\";filename=\"" + file.getName() + "\""), RequestBody.create(MediaType.parse(getContentType(file.getName())), file));
        MultipartBody multipartBody = multipartBuilder.build();

        // 构建请求
        Request request = new Request.Builder()
                .url(uploadUrl.toString())
                .post(multipartBody)
                .tag(tag)
                .build();

        // 获取结果
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = call.request().tag();
                        if (!(tag instanceof KeyedItem)) {
                            callback.onResultError(null, null);
                        } else {
                            callback.onResultError((KeyedItem) tag, null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Parsing follows requestParsed. A null result or a non-2xx status gives a
                    // null message, success false gives the server's message, and
                    // JsonSyntaxException gives the fixed text.
                    String res = response.body().string();
                    try {
                        final ApiResponse apiResponse = JsonParser.parseResponse(res);
                        if (apiResponse == null) {
                            HttpManager2.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Object tag = response.request().tag();
                                    callback.onResultError(tag instanceof KeyedItem ? (KeyedItem) tag : null, null);
                                }
                            });
                        } else if (apiResponse.success) {
                            HttpManager2.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Object tag = response.request().tag();
                                    if (!(tag instanceof KeyedItem)) {
                                        callback.onResult(null, apiResponse);
                                    } else {
                                        callback.onResult((KeyedItem) tag, apiResponse);
                                    }
                                }
                            });
                        } else {
                            HttpManager2.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Object tag = response.request().tag();
                                    if (!(tag instanceof KeyedItem)) {
                                        callback.onResultError(null, apiResponse.message);
                                    } else {
                                        callback.onResultError((KeyedItem) tag, apiResponse.message);
                                    }
                                }
                            });
                        }
                    } catch (JsonSyntaxException e) {
                        HttpManager2.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Object tag = response.request().tag();
                                if (!(tag instanceof KeyedItem)) {
                                    callback.onResultError(null, "数据解析失败");
                                } else {
                                    callback.onResultError((KeyedItem) tag, "数据解析失败");
                                }
                            }
                        });
                    }
                } else {
                    response.close();
                    HttpManager2.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Object tag = response.request().tag();
                            if (!(tag instanceof KeyedItem)) {
                                callback.onResultError(null, null);
                            } else {
                                callback.onResultError((KeyedItem) tag, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 下载文件完成回调
     */
    public interface DownloadCallback {
        /**
         * tag is the RequestTag given to downloadFile. msg is null for transport failures, and a
         * fixed failure text for non-2xx statuses and for I/O errors while saving.
         */
        void onDownloaded(RequestTag tag, File file);

        void onDownloadError(RequestTag tag, String msg);
    }

    /**
     * 请求tag
     */
    public static class RequestTag {

        /**
         * requestId and payload travel with the request unchanged; nothing shown here reads them,
         * so they are for the caller's own matching.
         */
        public long requestId;
        public Object payload;
        /**
         * progressClient's interceptor passes this listener to ProgressResponseBody along with the
         * tag.
         */
        public AbstractProgressListener listener;

        public RequestTag(long reqId, Object p, AbstractProgressListener l) {
            this.requestId = reqId;
            this.payload = p;
            this.listener = l;
        }
    }

    /**
     * Tag used by most of the callback-style methods: key identifies the request, and value
     * carries caller data back unchanged.
     */
    public static class KeyedItem {
        public long key;
        public Object value;

        public KeyedItem(long key, Object value) {
            this.key = key;
            this.value = value;
        }

        public KeyedItem() {
        }

        /**
         * Equality uses key alone, so two items with the same key but different values are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof KeyedItem)) {
                return false;
            }

            KeyedItem temp = (KeyedItem) obj;
            return this.key == temp.key;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit key into 32 bits the same way Long.hashCode does, which keeps it
            // consistent with the key-only equals. For key 4294967298 (high word 1, low word 2),
            // the result is 1 ^ 2 = 3.
            return (int) (this.key ^ (this.key >>> 32));
        }
    }

    /**
     * Downloads url through progressClient into the download directory under an MD5-based name.
     * The saved File, or an error, is reported through DownloadCallback on the main thread. The
     * method returns true whatever happens; the outcome arrives only through the callback.
     */
    public boolean downloadFile(String url, boolean isUseCache,
                                final RequestTag tag,
                                final DownloadCallback callback) {
        Request.Builder requestB = new Request.Builder();
        requestB.url(url);
        // The tag must be a RequestTag, because both progressClient's interceptor and the
        // callbacks below cast it.
        requestB.tag(tag);

        if (isUseCache) {
            // A request max-age of 365 days lets progressClient's cache answer with a stored copy
            // up to a year old.
            requestB.cacheControl(new CacheControl.Builder().maxAge(365, TimeUnit.DAYS).build());
        } else {
            CacheControl.Builder cacheBuilder = new CacheControl.Builder();
            // noCache forces revalidation with the server, and noStore keeps the reply out of the
            // cache.
            cacheBuilder.noCache().noStore();
            requestB.cacheControl(cacheBuilder.build());
        }

        Request request = requestB.build();
        this.progressClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The tag is read on OkHttp's thread and captured as final for the posted
                // Runnable.
                final RequestTag requestTag = (RequestTag) call.request().tag();
                HttpManager2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadError(requestTag, null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {

                File target = null;
                InputStream is = null;
                FileOutputStream fos = null;

                final RequestTag requestTag = (RequestTag) call.request().tag();
                if (response.isSuccessful()) {
                    // 由url生成文件名,保存到下载目录
                    String url = response.request().url().url().toString();
                    String ext = StringUtils.getFileExtension(url);
                    // The name is the hex MD5 of response.request()'s URL, which after redirects
                    // is the final one, plus the extension from StringUtils.getFileExtension. The
                    // same URL therefore always maps to the same 32-character stem, and repeated
                    // downloads reuse one path.
                    String filename = ByteString.encodeUtf8(url).md5().hex() + "." + ext;
                    target = new File(StringUtils.getDownloadPath(filename));
                    // Any earlier download saved at that path is removed before writing.
                    if (target.exists() && target.isFile()) {
                        target.delete();
                    }
                    // 下载文件
                    byte[] buffer = new byte[2048];
                    int len = 0;

                    try {
                        is = response.body().byteStream();
                        // The directory is created on demand; mkdirs also creates any missing
                        // parents.
                        if (!target.getParentFile().exists()) {
                            target.getParentFile().mkdirs();
                        }
                        fos = new FileOutputStream(target);
                        // Copies in 2048-byte chunks and writes only len bytes each pass, so the
                        // last, shorter chunk is not padded. A 5000-byte body takes reads of 2048,
                        // 2048 and 904 if each read fills the buffer.
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                        // 下载完成
                        final File finalTarget = target;
                        // Posted only after the whole body has been copied and flushed.
                        HttpManager2.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloaded(requestTag, finalTarget);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while opening, reading or writing ends in onDownloadError
                        // with the fixed failure text.
                        e.printStackTrace();
                        HttpManager2.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadError(requestTag, "文件下载失败");
                            }
                        });
                    } finally {
                        // Closing in finally releases both streams on success and on failure.
                        // Closing the response's byte stream also releases the response.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // For a non-2xx status, the body is closed unread and the fixed failure text
                    // is reported.
                    response.close();
                    HttpManager2.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadError(requestTag, "文件下载失败");
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Posts bytearray as one file part, with ticket as a form field, through a blocking
     * HttpURLConnection. It returns the url1 string from a successful reply, or an empty string
     * when any step throws or no line matches. The multipart body is written by hand, so the order
     * of the writes below is what forms the boundaries.
     */
    public String uploadBytes(String requestURL, String ticket, byte[] bytearray, String fileName) {
        String uploadResult = "";
        try {
            URL url = new URL(ServerConfig.resolve(requestURL));
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);

            httpUrlConnection.setUseCaches(false);  // Don't use a Cached Copy
            // Both timeouts are in milliseconds, 30 seconds each, matching the OkHttp clients.
            httpUrlConnection.setReadTimeout(30000);
            httpUrlConnection.setConnectTimeout(30000);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            httpUrlConnection.setRequestProperty("Charsert", "UTF-8");

            // 设置data
            String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线
            // The same BOUNDARY must appear in this header and in every delimiter written below.
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream ds = new DataOutputStream(httpUrlConnection.getOutputStream());

            // Ticket part: a delimiter line, the Content-Disposition line, a blank line, the
            // value, then CRLF and the next delimiter without its line ending.
            StringBuffer sb1 = new StringBuffer();
            sb1.append("--");
            sb1.append(BOUNDARY);
            sb1.append("\r\n");
            sb1.append("Content-Disposition: form-data; name=\"ticket\"");
            sb1.append("\r\n");
            sb1.append("\r\n");
            sb1.append(ticket);
            sb1.append("\r\n");
            sb1.append("--");
            // The CRLF that ends this delimiter comes from the leading \r\n of the file part
            // header written later, so the two writes must stay in this order.
            sb1.append(BOUNDARY);

            byte[] sb1Bytes = sb1.toString().getBytes("utf-8");
            ds.write(sb1Bytes);

            // Closing delimiter; it is built here but written only after the file bytes.
            StringBuffer res = new StringBuffer();
            res.append("\r\n--");
            res.append(BOUNDARY);
            res.append("--\r\n");

            byte[] res_end = res.toString().getBytes("utf-8");

            // File part headers: the field name is file, and only the last path segment of
            // fileName is sent as the filename.
            StringBuffer sb = new StringBuffer();
            sb.append("\r\nContent-Disposition: form-data;name=\"file\";filename=\""
                    + new File(fileName).getName() + "\"\r\n");
            sb.append("Content-Type:application/octet-stream");
            sb.append("\r\n\r\n");

            byte[] fileBytes = sb.toString().getBytes("utf-8");

            ds.write(fileBytes);
            // bytearray is written in one call, so the whole upload must already be in memory.
            ds.write(bytearray);

            String newLine = "\r\n";
            byte[] sendline = newLine.getBytes("utf-8");
            ds.write(sendline);

            ds.write(res_end);
            ds.flush();
            // The body has to be flushed and closed before getInputStream, which completes the
            // request and waits for the reply.
            ds.close();

            InputStream inputStream = httpUrlConnection.getInputStream();

            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            // Scans the reply line by line and stops at the first line that parses as a successful
            // response whose datas passes the isJsonObject check. Its "url1" value becomes the result. If no
            // line qualifies, the empty string is returned.
            try {
                while ((line = reader.readLine()) != null) {
                    final ApiResponse apiResponse = JsonParser.parseResponse(line);
                    if (apiResponse != null && apiResponse.success) {
                        JsonObject jsonObject = apiResponse.datas;
                        if (jsonObject != null && jsonObject.isJsonObject()) {
                            // Gson's JsonObject.get returns null when url1 is absent; the
                            // exception that follows reaches the outer catch and leaves the result
                            // empty.
                            uploadResult = jsonObject.get("url1").getAsString();
                            break;
                        }
                    }
                }
            } finally {
                // The reader and the connection are released even when parsing throws; the
                // exception still goes on to the outer catch.
                reader.close();
                httpUrlConnection.disconnect();
            }
        } catch (Exception e) {
            // Every failure ends here and yields the empty string, including connection errors and
            // error statuses of 400 and above, for which HttpURLConnection.getInputStream throws.
            e.printStackTrace();
        }
        return uploadResult;
    }

    /**
     * Blocking multi-file upload; like uploadBytes it must run off the main thread. Returns null
     * when anything throws, or when the reply isn't a success with data passing the isJsonObject() check.
     */
    public JsonObject uploadFilesSync(String requestURL, String ticket, File[] files) {
        JsonObject responseJson = null;
        try {
            BufferedSink out = null;
            String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线
            // Closing delimiter. Each file part ends with its own CRLF, which supplies the line
            // break before --BOUNDARY--.
            StringBuilder end = new StringBuilder();
            end.append("--");
            end.append(BOUNDARY);
            end.append("--\r\n");

            byte[] end_data = end.toString().getBytes("utf-8");

            URL url = new URL(ServerConfig.resolve(requestURL));
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setUseCaches(false);  // Don't use a Cached Copy
            httpUrlConnection.setReadTimeout(30000);
            httpUrlConnection.setConnectTimeout(30000);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            httpUrlConnection.setRequestProperty("Charsert", "UTF-8");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            out = Okio.buffer(Okio.sink(httpUrlConnection.getOutputStream()));

            StringBuilder sb1 = new StringBuilder();
            sb1.append("--");
            sb1.append(BOUNDARY);
            sb1.append("\r\n");
            sb1.append("Content-Disposition: form-data; name=\"ticket\"");
            sb1.append("\r\n");
            sb1.append("\r\n");

            // Ticket part. It ends with CRLF so the first file part can start directly with its
            // delimiter.
            out.writeUtf8(sb1.toString());
            out.writeUtf8(ticket);
            out.writeUtf8("\r\n");

            // One Buffer is reused across all files as the staging area between each file source
            // and out.
            Buffer buff = new Buffer();
            // With an empty files array, only the ticket part and the closing delimiter are sent.
            for (File file : files) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("--");
                sb2.append(BOUNDARY);
                sb2.append("\r\n");
                sb2.append("Content-Disposition: form-data;name=\"file\";filename=\""
                        + file.getName() + "\"\r\n");
                sb2.append("Content-Type:application/octet-stream\r\n\r\n");

                out.writeUtf8(sb2.toString());

                BufferedSource source = Okio.buffer(Okio.source(file));
                try {
                    // Each read moves at most 8192 bytes into buff, which is then drained into
                    // out. A 20,000-byte file takes at least three passes: 8192 + 8192 + 3616.
                    while (source.read(buff, 8 * 1024) != -1) {
                        out.write(buff.readByteArray());
                        buff.clear();
                    }
                } catch (IOException e) {
                    // On a read error, the connection and the sink are closed here before the
                    // exception is rethrown to the outer catch, which leaves the result null.
                    httpUrlConnection.disconnect();
                    out.close();
                    throw e;
                } finally {
                    // Each source is closed right after its file, so only one file is open at a
                    // time.
                    source.close();
                }

                // Ends this part so the next delimiter, or the closing one, starts on its own
                // line.
                out.writeUtf8("\r\n");
            }

            out.write(end_data);
            out.flush();
            // The body is completed and closed before getInputStream waits for the reply.
            out.close();

            BufferedSource in = Okio.buffer(Okio.source(httpUrlConnection.getInputStream()));
            // Unlike uploadBytes, the whole reply is read as one UTF-8 string and parsed once.
            final ApiResponse apiResponse = JsonParser.parseResponse(in.readUtf8());
            in.close();
            if (apiResponse != null && apiResponse.success) {
                JsonObject jsonObject = apiResponse.datas;
                if (jsonObject != null && jsonObject.isJsonObject()) {
                    responseJson = jsonObject;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseJson;
    }

    /**
     * Builds a POST with one part per file and names part i with fileKeys[i], so fileKeys must be
     * at least as long as files. setType is never called, so the body keeps
     * MultipartBody.Builder's default type.
     */
    private Request buildMultipartRequest(String url, File[] files,
                                          String[] fileKeys) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

        if (files != null) {
            RequestBody fileBody = null;
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                fileBody = RequestBody.create(MediaType.parse(getContentType(fileName)), file);
                // Each part gets its own Content-Disposition with the field name and the file's
                // bare name; getContentType picks the part's content type from that name.
                multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + fileKeys[i] + "\"; filename=\"" + fileName + "\""), fileBody);
            }
        }

        // build() throws IllegalStateException when no part was added, so a null or empty files
        // array makes this call fail.
        MultipartBody multipartBody = multipartBuilder.build();

        // 构建请求
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        return request;
    }


    /**
     * Looks the name up in the JDK's file name map, which works by extension. An unknown or
     * missing extension falls back to application/octet-stream.
     */
    private String getContentType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }

        return contentType;
    }
}
