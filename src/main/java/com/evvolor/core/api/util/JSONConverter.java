/*
 * Retrofit asks this factory for every body type. JSONObject and JSONArray get converters built
 * here, and any other type is handed to a default GsonConverterFactory, so this one factory serves
 * both kinds of interface methods.
 */
package com.evvolor.core.api.util;

import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit converters for org.json: response bodies to JSONObject or JSONArray, JSONObject and
 * JSONArray bodies to JSON requests. Any other type goes through Gson.
 */
public class JSONConverter extends Converter.Factory {
    private static final MediaType JSON = MediaType.parse("application/json");
    private final GsonConverterFactory gson = GsonConverterFactory.create();

    public static JSONConverter create() {
        return new JSONConverter();
    }

    @Nullable
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Matched by identity on the raw class, so a parameterized or wildcard type never equals
        // it and falls through to Gson.
        if (type == JSONObject.class) {
            return (Converter<ResponseBody, JSONObject>) body -> {
                try {
                    return new JSONObject(body.string());
                } catch (org.json.JSONException e) {
                    // Wrapped as IOException because a converter may only throw that, so Retrofit
                    // reports malformed JSON as a failed call.
                    throw new java.io.IOException(e);
                }
            };
        }
        if (type == JSONArray.class) {
            return (Converter<ResponseBody, JSONArray>) body -> {
                try {
                    return new JSONArray(body.string());
                } catch (org.json.JSONException e) {
                    throw new java.io.IOException(e);
                }
            };
        }
        return gson.responseBodyConverter(type, annotations, retrofit);
    }

    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == JSONObject.class || type == JSONArray.class) {
            // Sends the compact JSON text from toString. The media type has no charset, so OkHttp
            // encodes the text as UTF-8.
            return (Converter<Object, RequestBody>) value -> RequestBody.create(JSON, value.toString());
        }
        return gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
