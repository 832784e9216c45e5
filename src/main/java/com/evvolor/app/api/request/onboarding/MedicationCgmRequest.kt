/*
 * Posts CGM onboarding answers: the nested Set request collects optional ids and a start date and
 * sends only those that were given.
 */
package com.evvolor.app.api.request.onboarding

import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

class MedicationCgmRequest {

    class Set(
        private val sourceId: Int? = null,
        private val currentCgmId: Int? = null,
        private val cgmIds: List<Int>? = null,
        private val experienceId: Int? = null,
        private val startDate: String? = null
    ) : ApiRequest<JSONObject>() {

        /**
         * Each value is added only when it is not null, so a Set built with no arguments posts an
         * empty JSON object; no access token is put into this body.
         */
        override fun getCall(): Call<JSONObject> {
            val json = JSONObject()
            currentCgmId?.let { json.put("cgm_id", it) }
            sourceId?.let { json.put("sensor_source_id", it) }
            cgmIds?.let { json.put("historical_cgms_ids", JSONArray(it)) }
            experienceId?.let { json.put("experience_range_id", it) }
            startDate?.let { json.put("start_date", it) }

            return ApiManager.getInstance().get(BaseApi::class.java).post("medication/cgm/onboarding/store", createRequestBody(json))
        }
    }
}
