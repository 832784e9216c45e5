/*
 * Retrofit interface that posts a request body to a caller-supplied URL and expects an
 * ActivityResult.
 */
package com.evvolor.activityrecognition.dailyActivity.api

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface ActivityApi {
    @POST
    fun progress(@Url url: String, @Body requestBody: RequestBody): Call<ActivityResult>
}
