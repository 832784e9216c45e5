package com.evvolor.weightlib.api

import com.evvolor.core.api.ArrayResult
import com.evvolor.weightlib.model.WeightGoal
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface WeightApi {

    /**
     * There is no leading slash, so Retrofit resolves this relative to the base URL's path.
     */
    @POST("user/weight/get-wlp")
    fun weightLossPlan(@Body body: RequestBody): Call<ArrayResult<WeightGoal>>
}
