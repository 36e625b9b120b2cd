/*
 * Parses a response body's character stream into the declared type with a Gson TypeAdapter,
 * closing the body once parsing ends.
 */
package com.meltavel.log.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;
import java.io.Reader;

/**
 * 自定义JSON数据解析类
 */
class ConverterResponseBody<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    ConverterResponseBody(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        JsonReader jsonReader;
        try {
            // Gson's reader carries Gson's configured leniency. The catch covers Gson builds
            // without newJsonReader.
            jsonReader = gson.newJsonReader(responseBody.charStream());
        } catch (NoSuchMethodError e) {
            // fall back to a plain JsonReader
            jsonReader = newJsonReader(responseBody.charStream());
        }
        try {
            return adapter.read(jsonReader);
        } finally {
            // Runs even if parsing throws, so the connection behind the body is released.
            responseBody.close();
        }
    }

    private JsonReader newJsonReader(Reader reader) {
        JsonReader jsonReader = new JsonReader(reader);
        // The fallback reader is strict, so malformed JSON makes read throw instead of being
        // accepted.
        jsonReader.setLenient(false);
        return jsonReader;
    }
}
