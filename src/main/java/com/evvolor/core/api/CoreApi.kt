/*
 * Declares Retrofit endpoints: a bootstrap GET and a multipart log-file upload, both returning
 * calls typed as JSONObject.
 */
package com.evvolor.core.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CoreApi {
    @GET("/app/bootstrap")
    fun bootstrap(): Call<JSONObject>

    /**
     * Each RequestBody part is sent as a named form field, and the file part carries its own
     * headers.
     */
    @Multipart
    @POST("/user/logging/logfile")
    fun uploadLogFile(
        @Part("identity_number") identityNumber: RequestBody, @Part("access_token") accessToken: RequestBody,
        @Part("appType") appType: RequestBody, @Part file: MultipartBody.Part
    ): Call<JSONObject>
}
