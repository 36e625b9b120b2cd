/*
 * Serialises a request value to UTF-8 JSON in memory and wraps the bytes as a RequestBody with an
 * application/json content type.
 */
package com.meltavel.log.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

class ConverterRequestBody<T> implements Converter<T, RequestBody> {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    ConverterRequestBody(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // The JSON is built in an okio Buffer, so the whole body is held in memory before it is
        // sent.
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter;
        try {
            // Gson's own writer applies Gson's configured settings. The catch covers Gson builds
            // where this method can't be reached.
            jsonWriter = gson.newJsonWriter(writer);
        } catch (IllegalAccessError e) {
            // fall back to a plain JsonWriter
            jsonWriter = newJsonWriter(writer);
        }
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter's pending characters into the buffer. Reading the
        // buffer before this could lose the end of the JSON.
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }

    /**
     * Used only when Gson's writer is unavailable, and it leaves null fields out of the output.
     */
    private JsonWriter newJsonWriter(Writer writer) throws IOException {
        JsonWriter jsonWriter = new JsonWriter(writer);
        jsonWriter.setSerializeNulls(false);
        return jsonWriter;
    }
}
