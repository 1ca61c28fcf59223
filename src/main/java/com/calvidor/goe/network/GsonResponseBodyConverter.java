/*
 * Reads a response body as JSON into the given Type with gson, and closes the body in finally so
 * it is released even when parsing throws.
 */
package com.calvidor.goe.network;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            return gson.fromJson(value.charStream(), type);
        } finally {
            value.close();
        }
    }
}
