/*
 * Declares the Retrofit calls for the app's HTTP traffic. Every method takes a full URL through
 * @Url and returns the raw ResponseBody, leaving parsing to the caller.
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

public interface HttpApi {

    @Streaming
    @GET
    public Call<ResponseBody> getUrl(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> getStream(@Url String url);

    /**
     * encoded = true puts the query values into the URL as given, so the caller must
     * percent-encode them beforehand.
     */
    @Headers(value = "http.useragent:Android-LeTalk")
    @GET
    public Call<ResponseBody> getWithParams(
            @Url String url, @QueryMap(encoded = true)Map<String, Object> variableParams
    );

    /**
     * Sends a header literally named http.useragent together with a JSON Content-Type, and the
     * query map is encoded by Retrofit.
     */
    @Headers(value = {"http.useragent:Android-LeTalk", "Content-Type: application/json;charset=utf-8"})
    @POST
    public Call<ResponseBody> postJson(
            @Url String url, @QueryMap Map<String, Object> queryParams, @Body RequestBody json
    );

    /**
     * Same as postJson, except the Content-Type header declares a URL-encoded form body.
     */
    @Headers(value = {"http.useragent:Android-LeTalk", "Content-Type: application/x-www-form-urlencoded;charset=utf-8"})
    @POST
    public Call<ResponseBody> postForm(
            @Url String url, @QueryMap Map<String, Object> queryParams, @Body RequestBody formData
    );

    /**
     * Sets no Content-Type header, so the media type comes from the RequestBody passed in.
     */
    @Headers(value = "http.useragent:Android-LeTalk")
    @POST
    public Call<ResponseBody> postBody(
            @Url String url, @QueryMap Map<String, Object> queryParams, @Body RequestBody body
    );

    /**
     * The RPC-style call to an invoke.htm endpoint: the query map names the service and method,
     * the body carries the data.
     */
    @Headers(value = "http.useragent:Android-LeTalk")
    @POST
    Call<ResponseBody> invoke(
            @Url String url, @QueryMap Map<String, Object> queryParams, @Body RequestBody body
    );

    /**
     * The invoke.htm call whose data travels in the query map too; the POST body is empty.
     */
    @Headers(value = "http.useragent:Android-LeTalk")
    @POST
    Call<ResponseBody> invoke(
            @Url String url, @QueryMap Map<String, Object> queryParams
    );
}
