package com.fenvilin.letalk.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Host setting. The code names its servers by placeholder hosts under ".example"; the system
 * property "letalk.server" (for example http://127.0.0.1:8080) sends every such url to that
 * server instead, keeping path and query. Unset, urls go out as written.
 */
public final class ServerConfig {

    public static final String PROPERTY = "letalk.server";

    private static final String PLACEHOLDER_SUFFIX = ".example";

    private ServerConfig() {
    }

    /**
     * The url with its placeholder scheme, host and port replaced by the configured server.
     */
    public static String resolve(String url) {
        HttpUrl server = server();
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (server == null || parsed == null || !parsed.host().endsWith(PLACEHOLDER_SUFFIX)) {
            return url;
        }
        return redirect(parsed, server).toString();
    }

    /**
     * The app's own servers, the only ones given the user's ticket: a placeholder host, or the
     * server the setting sends them to.
     */
    public static boolean isAppHost(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        HttpUrl server = server();
        return parsed != null && (parsed.host().endsWith(PLACEHOLDER_SUFFIX)
                || server != null && parsed.host().equals(server.host()) && parsed.port() == server.port());
    }

    /**
     * Rewrites each request's url through the setting; added to the app's OkHttp clients.
     */
    public static final Interceptor INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl server = server();
            if (server != null && request.url().host().endsWith(PLACEHOLDER_SUFFIX)) {
                request = request.newBuilder().url(redirect(request.url(), server)).build();
            }
            return chain.proceed(request);
        }
    };

    private static HttpUrl server() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : HttpUrl.parse(value);
    }

    /**
     * uri() escapes what a URI may not hold, with the same meaning: the query IMMessageManager sends
     * through ApiService.post as already encoded carries raw JSON ("{", "}"), which a strict server
     * such as the JDK's refuses.
     */
    private static HttpUrl redirect(HttpUrl url, HttpUrl server) {
        return HttpUrl.get(url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().uri());
    }
}
