/*
 * Retrofit endpoints on the app backend for meal replacement options and locale-specific branded
 * item search.
 */
package com.evvolor.app.data.nutrition.api

import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MealsApi {
    @GET("meal-mate/craver/searched-meal-replacer-options/{search}")
    fun getReplacements(@Path("search") search: String): Call<JSONObject>

    /**
     * The locale is a path segment and the searched text is sent as the "item" query parameter.
     */
    @GET("api/chat/report/manual/{locale}")
    fun getLocalBranded(@Path("locale") locale: String, @Query("item") search: String): Call<JSONObject>
}
