/*
 * Retrofit declarations for the two calls made before joining a class. checkEnterClass posts the
 * request object as one multipart part named "data". getConnectIp uses an absolute URL with lesson
 * and user ids as query parameters. Its reply comes back as a raw ResponseBody that the caller has
 * to parse itself.
 */
package com.meltavel.lekemobileclassmainmodule.login.http;

import com.meltavel.base.http.HttpBaseResponse;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 进入课堂相关的网络请求
 */

public interface IHttpLoginService {

    /**
     * The relative path carries its own _s and _m query values, which pick the lesson check on the
     * server.
     */
    @Multipart
    @POST("invoke.htm?_s=lesson&_m=checkEnterLesson")
    Observable<HttpBaseResponse<HttpCheckEnterClassResponse>> checkEnterClass(
            @Part("data") HttpCheckEnterClassRequest courseInfoRequest);

    /**
     * An absolute URL, so this call does not go through any base URL set on the client.
     */
    @GET("http://balanceclass.edu.example/lessonServer/allocation?")
    Observable<ResponseBody> getConnectIp(
            @Query("lessonId") long lessonId,
            @Query("userId") long userId);
}
