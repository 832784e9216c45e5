/*
 * Generic Retrofit interface whose methods take the endpoint path at call time through @Url,
 * resolved against the base URL; responses become JSONObject through the converter factory.
 */
package com.evvolor.core.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface BaseApi {

    @GET
    Call<JSONObject> get(@Url String path);

    @POST
    Call<JSONObject> post(@Url String path, @Body RequestBody requestBody);

    /**
     * Same POST, with the Authorization header set from the given value.
     */
    @POST
    Call<JSONObject> post(@Url String path, @Header("Authorization") String authorization, @Body RequestBody requestBody);

    @Multipart
    @POST
    Call<JSONObject> uploadImage(@Url String path, @Part MultipartBody.Part fileBody);
}
