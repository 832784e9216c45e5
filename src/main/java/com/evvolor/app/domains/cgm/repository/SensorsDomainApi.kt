/*
 * Retrofit interface whose suspend call posts a UserSensorModel as the request body and returns
 * the raw Response.
 */
package com.evvolor.app.domains.cgm.repository

import com.evvolor.app.domains.cgm.models.UserSensorModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SensorsDomainApi {
    @POST("medication/cgm/set-user-sensor-data")
    suspend fun setUserSensorData(
        @Body userSensorModel: UserSensorModel): Response<Any>

}
