/*
 * Retrofit converter factory that turns request and response bodies to and from JSON through one
 * shared Gson instance. For each declared type it looks up Gson's TypeAdapter and wraps it in
 * ConverterRequestBody or ConverterResponseBody.
 */
package com.meltavel.log.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * 自定义接口返回数据到超类的类
 */
class ConverterFactory extends Converter.Factory {
    /**
     * Uses a default Gson with no custom adapters.
     */
    static ConverterFactory create() { return create(new Gson()); }

    static ConverterFactory create(Gson gson) {
        // Rejects a null Gson here so the failure shows at setup rather than at the first call.
        if (gson == null) throw new NullPointerException("gson == null");
        return new ConverterFactory(gson);
    }

    private final Gson gson;

    private ConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // For a return type such as ResultWrapper<ResultData>, the adapter parses the wrapper with
        // datas typed as ResultData.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ConverterResponseBody<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ConverterRequestBody<>(gson, adapter);
    }
}
