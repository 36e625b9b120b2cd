package com.meltavel.log.http;

import h.MultipartBody;

import j.Call;

import j.a.Multipart;
import j.a.POST;
import j.a.Part;
import j.a.Query;

/**
 * 服务接口
 */
public interface LogHttpService {

    @POST("https://fs.logserver.example/padlog/forword.htm?subject&content")
    Call<ResultWrapper>
        syncSendLogInfo(@Query("subject") String subject,
                        @Query("content") String content);

    @Multipart
    @POST("https://fs.logserver.example/api/w/upload/file/binary.htm")
    Call<ResultWrapper<ResultData>>
        syncUploadLogZip(@Part MultipartBody.Part file);

}
