/*
 * Turns a value into a JSON request body. The TypeAdapter writes the value through a JsonWriter
 * from gson into a string buffer, and that string becomes the body, sent as application/json in
 * UTF-8.
 */
package com.calvidor.goe.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;

class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        StringWriter out = new StringWriter();
        // The writer comes from gson so that gson's settings apply to it, and try-with-resources
        // closes it before the buffer is read.
        try (JsonWriter writer = gson.newJsonWriter(out)) {
            adapter.write(writer, value);
        }
        return RequestBody.create(JSON, out.toString());
    }
}
