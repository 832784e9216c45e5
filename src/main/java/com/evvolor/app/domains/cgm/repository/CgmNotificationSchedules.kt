/*
 * Loads and saves sensor reminder notification schedules over the shared BaseApi client. Save
 * posts every model in one JSON body. Only after the server reports success does it write each
 * model into SavedSensorRemindersList, so the local list changes only once the server has accepted
 * the schedules.
 */
package com.evvolor.app.domains.cgm.repository

import com.evvolor.app.domains.cgm.models.SensorReminderModel
import com.evvolor.app.domains.cgm.models.fromUTC
import com.evvolor.app.domains.cgm.models.toServerObject
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class CgmNotificationSchedules {

    class Get : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            return ApiManager.getInstance().get(BaseApi::class.java).get("api/cgm-domain/notification-schedules")
        }

    }

    class Save(private val list: List<SensorReminderModel>) : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val rootObj = JSONObject()
            // If building the body throws JSONException, the trace is printed and the post still
            // goes out with whatever rootObj holds at that point.
            try {
                val array = JSONArray()
                list.forEach { array.put(it.toServerObject()) }
                rootObj.put("schedules", array)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return ApiManager.getInstance().get(BaseApi::class.java)
                .post(
                    "api/cgm-domain/notification-schedules",
                    createRequestBody(rootObj)
                )
        }

        override fun handle(response: JSONObject) {
            super.handle(response)
            // Each model passes through fromUTC before it is stored, and addOrUpdate replaces any
            // saved reminder of the same type.
            if (response.optString("status") == "success") {
                list.forEach {
                    it.fromUTC()
                    SavedSensorRemindersList.addOrUpdate(it)
                }
            }
        }

    }
}
