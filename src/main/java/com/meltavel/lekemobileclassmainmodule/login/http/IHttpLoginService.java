package com.meltavel.lekemobileclassmainmodule.login.http;

import com.meltavel.base.http.HttpBaseResponse;

import okhttp3.ResponseBody;

import io.a.n;

import j.a.f_2;
import j.a.l;
import j.a.o;
import j.a.q;
import j.a.t;

/**
 * 进入课堂相关的网络请求
 */

public interface IHttpLoginService {

    @l
    @o(a = "invoke.htm?_s=lesson&_m=checkEnterLesson")
    n<HttpBaseResponse<HttpCheckEnterClassResponse>> checkEnterClass(
            @q(a = "data") HttpCheckEnterClassRequest courseInfoRequest);

    @f_2(a = "http://balanceclass.edu.example/lessonServer/allocation?")
    n<ResponseBody> getConnectIp(
            @t(a = "lessonId") long lessonId,
            @t(a = "userId") long userId);
}
