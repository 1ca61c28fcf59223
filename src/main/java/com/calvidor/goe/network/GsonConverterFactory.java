package com.calvidor.goe.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import h.h0;
import h.j0;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import k.f_2;

/**
 * One Gson instance serves both request and response conversion.
 */
public class GsonConverterFactory extends f_2.a {
    private final Gson gson;

    public static GsonConverterFactory create(){
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson){
        return new GsonConverterFactory(gson);
    }

    /**
     * Rejects a null Gson at construction rather than failing later during a conversion.
     */
    private GsonConverterFactory(Gson gson){
        if(gson==null){
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public f_2<j0, ?> a(Type type, Annotation[] annotations, k.s retrofit) {
        return new GsonResponseBodyConverter<>(gson,type);
    }

    @Override
    public f_2<?, h0> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, k.s retrofit) {
        // The request converter gets an adapter resolved here for the declared type. The response
        // converter receives Gson and the raw type.
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson,adapter);
    }
}
