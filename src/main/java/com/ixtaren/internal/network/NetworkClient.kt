/*
 * Sends each request as a form POST over one shared OkHttp client. It parses the JSON body into a
 * ResponseV2 of the request's payload type and stamps the HTTP status on it. Each registered
 * interceptor then sees it before it is returned.
 */
package com.ixtaren.internal.network

import com.google.gson.reflect.TypeToken
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.ResponseV2
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.network.interceptor.ResponseInterceptor
import com.ixtaren.internal.network.request.Request
import okhttp3.FormBody
import okhttp3.OkHttpClient
import pilgrim.sdk.core.errors.NetworkException
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Sends requests to the SDK's server and hands each response to the registered interceptors.
 */
class NetworkClient {
    private val http = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    /**
     * A copy-on-write list, so registering during a response does not disturb the pass already in
     * progress.
     */
    private val interceptors = CopyOnWriteArrayList<ResponseInterceptor>()

    fun register(interceptor: ResponseInterceptor) {
        interceptors.add(interceptor)
    }

    /** Throws NetworkException when the server cannot be reached. */
    fun <T : FoursquareType> execute(request: Request<T>): ResponseV2<T> {
        val body = FormBody.Builder().apply { request.params.forEach { (key, value) -> add(key, value) } }.build()
        val call = http.newCall(okhttp3.Request.Builder().url(request.url).post(body).build())
        val response = try {
            call.execute()
        } catch (e: IOException) {
            // Only transport failures land here; a 4xx or 5xx reply returns normally with its
            // code.
            throw NetworkException(e.message, e)
        }
        response.use {
            val json = it.body?.string()
            @Suppress("UNCHECKED_CAST")
            val type = TypeToken.getParameterized(ResponseV2::class.java, request.type) as TypeToken<ResponseV2<T>>
            // An empty or blank body yields a default ResponseV2 instead of a parse error.
            val v2Response = if (json.isNullOrBlank()) ResponseV2() else Fson.fromJson(json, type)
            // Set after parsing, so the real HTTP status replaces any code read from the body.
            v2Response.code = it.code
            interceptors.forEach { interceptor -> interceptor.onResponse(v2Response) }
            return v2Response
        }
    }
}
