/*
 * Declares Retrofit calls that take a full url per request through @Url, with query parameters
 * from a map and, for some, a request body; each returns an unexecuted Call whose ResponseBody the
 * caller reads and closes. All but downloadFile add a header named http.useragent with value
 * Android-LeTalk.
 */
package com.fenvilin.letalk.http;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import java.util.Map;

/**
 * The Retrofit API under its older name: the calls of HttpApi that its callers make, plus the plain
 * get, post and download calls. Retrofit takes no interface that extends another.
 */
public interface ApiService {

    /**
     * Retrofit applies this Content-Type to the request in place of formData's own media type.
     */
    @Headers(value = {"http.useragent:Android-LeTalk", "Content-Type: application/x-www-form-urlencoded;charset=utf-8"})
    @POST
    Call<ResponseBody> postForm(@Url String url, @QueryMap Map<String, Object> queryParams, @Body RequestBody formData);

    @Headers(value = "http.useragent:Android-LeTalk")
    @POST
    Call<ResponseBody> postBody(@Url String url, @QueryMap Map<String, Object> queryParams, @Body RequestBody body);

    @Headers(value = "http.useragent:Android-LeTalk")
    @POST
    Call<ResponseBody> invoke(@Url String url, @QueryMap Map<String, Object> queryParams, @Body RequestBody body);

    @Headers(value = "http.useragent:Android-LeTalk")
    @POST
    Call<ResponseBody> invoke(@Url String url, @QueryMap Map<String, Object> queryParams);

    @Headers(value = "http.useragent:Android-LeTalk")
    @GET
    Call<ResponseBody> get(@Url String url);

    /**
     * encoded = true sends the map's names and values as already encoded, so Retrofit does not
     * escape them.
     */
    @Headers(value = "http.useragent:Android-LeTalk")
    @POST
    Call<ResponseBody> post(@Url String url, @QueryMap(encoded = true) Map<String, Object> queryParams);

    @Headers(value = "http.useragent:Android-LeTalk")
    @POST
    Call<ResponseBody> post(@Url String url, @QueryMap Map<String, Object> queryParams, @Body RequestBody body);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
