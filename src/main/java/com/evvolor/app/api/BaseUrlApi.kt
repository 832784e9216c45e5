/*
 * Retrofit service in which every call takes its full target address from the @Url argument
 * instead of a base URL. The two download calls are @Streaming, so the ResponseBody arrives
 * without being fully buffered in memory and must be read and closed by the caller.
 */
package com.evvolor.app.api

import com.evvolor.app.api.response.LeaderboardUsers
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface BaseUrlApi {

    /**
     * Get the leaderboard users
     */
    @POST
    fun getLeaderboardUsers(
        @Url url: String?,
        @Body request: RequestBody?
    ): Call<LeaderboardUsers>

    /**
     * Download a file
     */
    @Streaming
    @GET
    fun downloadFile(
        @Url fileUrl: String?
    ): Call<ResponseBody>

    /**
     * Download a file
     */
    @POST
    @Streaming
    fun downloadFileWithParameter(@Url url: String?,
                                  @Body request: RequestBody
    ): Call<ResponseBody>
}
