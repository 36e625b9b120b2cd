/*
 * Retrofit interface for the log server. One call posts a subject and content as query parameters,
 * and the other uploads a file as a multipart part.
 */
package com.meltavel.log.http;

import okhttp3.MultipartBody;

import retrofit2.Call;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 服务接口
 */
public interface LogHttpService {

    /**
     * A full URL in the annotation overrides the client's base URL.
     */
    @POST("https://fs.logserver.example/padlog/forword.htm?subject&content")
    Call<ResultWrapper>
        syncSendLogInfo(@Query("subject") String subject,
                        @Query("content") String content);

    @Multipart
    @POST("https://fs.logserver.example/api/w/upload/file/binary.htm")
    Call<ResultWrapper<ResultData>>
        syncUploadLogZip(@Part MultipartBody.Part file);

}
