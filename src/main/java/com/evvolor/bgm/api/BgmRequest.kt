/*
 * Groups the blood-glucose network calls as nested ApiRequest subclasses. Each builds its Retrofit
 * Call in getCall by assembling key/value pairs or a JSON object and posting it to a path on the
 * BaseApi obtained from ApiManager. The profile store and profile delete calls share one endpoint;
 * the delete sends explicit JSON nulls. BgmMeasurementsStore is the only one with follow-up work:
 * after the server answers, handle parses the returned measurements and writes their server ids
 * back into the local database on an IO thread, matching rows by position.
 */
package com.evvolor.bgm.api

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Pair
import android.util.Pair.create
import com.evvolor.bgm.db.BgmDatabase
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.logger.Logger
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

class BgmRequest {
    /**
     * Any optional profile field still at its -1 or null/empty default is left out of the request
     * body, so only values the caller set are posted.
     */
    class BgmProfileStore : ApiRequest<JSONObject>() {
        var measure_units = -1
        var measure_units_ranges_id = -1
        private var a1c_value = -1f
        private var a1c_unit = -1
        private var serial_number: String? = null
        private var extra_info: Map<String, String>? = null
        override fun allowMultiple(): Boolean {
            return true
        }

        override fun getCall(): Call<JSONObject> {
            // Pairs are collected in a list and spread into requestBody, so the body holds only
            // the options that passed their checks. For example, measure_units = 2 with everything
            // else unset yields a body with just measure_units.
            val options: MutableList<Pair<String, *>> = ArrayList()

            // Units
            if (measure_units != -1) {
                val option = create("measure_units", measure_units)
                options.add(option)
            }
            if (a1c_value != -1F) {
                val option = create("a1c_value", a1c_value)
                options.add(option)
            }
            if (a1c_unit != -1) {
                val option = create("a1c_unit", a1c_unit)
                options.add(option)
            }
            // TextUtils.isEmpty treats both null and an empty string as absent; the value is sent
            // under the key paired_device, not serial_number.
            if (!TextUtils.isEmpty(serial_number)) {
                val option = create<String, Any>("paired_device", serial_number)
                options.add(option)
            }
            if (measure_units_ranges_id != -1) {
                val option = create("measure_units_ranges_id", measure_units_ranges_id)
                options.add(option)
            }
            if (extra_info != null) {
                // The string map is wrapped in a JSONObject so it is posted as a nested object
                // rather than a flat value.
                val option = create<String, Any>("extra_info", JSONObject(extra_info as Map<String, String>))
                options.add(option)
            }
            return ApiManager.getInstance().get(BaseApi::class.java).post("medication/bgm-profile/store", requestBody(*options.toTypedArray()))
        }

        fun setSerial_number(serial_number: String?) {
            this.serial_number = serial_number
        }
    }

    class BgmProfileDelete : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            val data: MutableList<Pair<String, *>> = ArrayList()
            // JSONObject.NULL sends an explicit JSON null for each key, which differs from
            // BgmProfileStore omitting a key it has no value for.
            data.add(create<String?, Any?>("paired_device", JSONObject.NULL))
            data.add(create<String?, Any?>("extra_info", JSONObject.NULL))
            return ApiManager.getInstance().get(BaseApi::class.java).post("medication/bgm-profile/store", requestBody(*data.toTypedArray()))
        }
    }

    class BgmMeasurementsGet : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            return ApiManager.getInstance().get(BaseApi::class.java).post("medication/bgm-measurements/get", requestBody())
        }
    }

    class HealthProfileDelete : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            return ApiManager.getInstance().get(BaseApi::class.java).post("medication/health-profile/delete", requestBody())
        }
    }

    /**
     * Asks for averages over the given date strings, passed through unchanged, covering hours 0 to
     * 23 in 30-minute steps.
     */
    class BgmAveragesGet(private val startDate: String, private val endDate: String) : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            val data: MutableList<Pair<String, *>> = ArrayList()
            data.add(create("access_token", UserEvvolor.getInstance().token))
            data.add(create("start_date", startDate))
            data.add(create("end_date", endDate))
            data.add(create("start_hour", 0))
            data.add(create("end_hour", 23))
            data.add(create("steps_minutes", 30))
            return ApiManager.getInstance().get(BaseApi::class.java).post("medication/bgm-measurements/get/averages", requestBody(*data.toTypedArray()))
        }
    }

    class BgmMeasurementsDelete(private val bgmMeasurementID: Int) : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            // Builds the body as a JSONObject and sends it through createRequestBody instead of
            // the pair-based requestBody, with the access token placed in the body itself.
            val jsonObject = JSONObject()
            jsonObject.put("access_token", UserEvvolor.getInstance().token)
            jsonObject.put("measurement_id", bgmMeasurementID)
            return ApiManager.getInstance().get(BaseApi::class.java).post("medication/bgm-measurements/delete", createRequestBody(jsonObject))
        }
    }

    class BgmMeasurementsStore(
        private val bgmMeasurements: List<BgmMeasurement>
    ) : ApiRequest<JSONObject>() {

        override fun allowMultiple(): Boolean {
            return true
        }

        override fun getCall(): Call<JSONObject> {
            val jsonArray = JSONArray()
            // Destructuring follows the componentN order of BgmMeasurement, so reordering its
            // properties would shift which value lands in which variable here.
            for ((id, localId, bgmMeasure, measureTime, measureType, externalId, pairedDevice, manual) in bgmMeasurements) {
                val jsonObject = JSONObject()
                // An id of 0 and a measure type equal to MeasureType.none.value are treated as
                // unset and omitted, while local_id, bgm_measure, measure_time, is_manual and
                // paired_device are sent for every measurement.
                if (id != 0) jsonObject.put("id", id)
                if (measureType != MeasureType.none.value) jsonObject.put("measure_type", measureType)
                jsonObject.put("local_id", localId)
                jsonObject.put("bgm_measure", bgmMeasure.floatValue())
                jsonObject.put("measure_time", measureTime)
                if(manual) { // manual entries use the measure time as report time
                    jsonObject.put("report_time", measureTime)
                }
                // externalId is sent as its toString form whatever its type, and omitted when
                // null.
                if (externalId != null) jsonObject.put("external_id", externalId.toString())
                jsonObject.put("is_manual", manual)
                jsonObject.put("paired_device", pairedDevice)
                jsonArray.put(jsonObject)
            }
            return ApiManager.getInstance().get(BaseApi::class.java).post("medication/bgm-measurements/store", requestBody(create<String, Any>("measurements", jsonArray)))
        }

        override fun handle(response: JSONObject) {
            super.handle(response)
            // The local rows are updated only when the response has no evvolor_error and holds a
            // non-empty data_array.
            if (!response.has("evvolor_error") && response.has("data_array")) {
                val array = response.optJSONArray("data_array")
                // The length check guarantees array is non-null when the !! runs.
                if ((array?.length() ?: 0) > 0) store(BgmMeasurement.parse(array!!))
            }
        }

        /**
         * The returned Disposable is discarded, so the update cannot be cancelled and its outcome
         * is only logged.
         */
        @SuppressLint("CheckResult")
        fun store(data: List<BgmMeasurement>) {
            Completable
                .fromAction {
                    // Response item i is taken to be the server copy of bgmMeasurements[i]. For
                    // example, sending two measurements and receiving ids 41 and 42 stores 41 on
                    // the first clientId and 42 on the second. If data is shorter than the sent
                    // list, data[i] throws inside the action and the error callback logs it.
                    for ((i, measurement) in bgmMeasurements.withIndex()) {
                        BgmDatabase.getInstance().bgmMeasurements().updateServerId(data[i].id, measurement.clientId)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ Logger.d("BgmMeasurementsStore", "success") },
                    { Logger.e("BgmMeasurementsStore", "failed:", it) })
        }
    }
}
