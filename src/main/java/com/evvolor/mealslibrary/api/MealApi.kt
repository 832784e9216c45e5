/*
 * Declares Retrofit POST endpoints for meals. Each takes a ready-built RequestBody and returns a
 * Call that the caller must execute or enqueue, and each parses its response into a different
 * type.
 */
package com.evvolor.mealslibrary.api

import com.evvolor.core.api.ArrayResult
import com.evvolor.mealslibrary.models.Meal
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit API for the meal endpoints
 */
interface MealApi {
    /**
     * The response is parsed into an ArrayResult of Meal, which lets the stored meals' server data
     * be read back.
     */
    @POST("/meals_reporting/set-meals")
    fun storeMeal(@Body body: RequestBody): Call<ArrayResult<Meal>>

    @POST("/meals_reporting/get-meals")
    fun getMeal(@Body body: RequestBody): Call<JSONObject>

    @POST("/meals_reporting/store-meal-items")
    fun storeMealItems(@Body body: RequestBody): Call<Any>
}
