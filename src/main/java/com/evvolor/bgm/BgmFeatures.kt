/*
 * Turns server-delivered blood glucose settings into stored preferences and keeps the user's
 * units, range and reading history in step with the server. registerLoginListener hooks two flows:
 * an open-feature handler that writes units, ranges, report flags and goal settings to
 * SharedPreferences, and a login handler that applies the profile, sends it back and loads past
 * measurements into the local database. The getters at the bottom read those same preference keys,
 * so they return their defaults until the open-feature payload has been handled. Results of the
 * network calls come back through LiveData whose value is set later, when the response arrives.
 */
package com.evvolor.bgm

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evvolor.bgm.api.BgmRequest.BgmAveragesGet
import com.evvolor.bgm.api.BgmRequest.BgmMeasurementsGet
import com.evvolor.bgm.api.BgmRequest.BgmProfileStore
import com.evvolor.bgm.db.BgmDatabase
import com.evvolor.bgm.models.BgmGraphAverage
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.bgm.models.BgmRanges
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.LoginListenersManager.LoginListenerCallback
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.openFeatures.OpenFeaturesManager.OpenFeatureCallback
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.GreaterThenOr
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getIntArray
import com.evvolor.core.utils.putIntArray
import com.evvolor.logger.Logger
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.Call

object BgmFeatures {

    const val TAG = "BGM"

    fun registerLoginListener() {
        OpenFeaturesManager.getInstance().addOpenFeatureListener(object : OpenFeatureCallback {
            private val key = TAG
            override fun getKey(): String = key

            override fun handle(obj: JSONObject) {
                try {
                    val data = obj.optJSONObject("data")
                    // A missing unit type falls back to -1; the user's units change only when
                    // GreaterThenZeroOr yields a value.
                    val defaultUnits = data.optInt("default_unit_type_id", -1).GreaterThenZeroOr()
                    defaultUnits?.let {
                        UserEvvolor.getInstance().bgmUnitsForUser = it
                        UserEvvolor.saveToCache()
                    }
                    // getJSONObject throws when "ranges" is absent, and the catch below then skips
                    // every later step, including the auto and manual flags and the goal settings.
                    val ranges = data.getJSONObject("ranges")
                    val rangesObject = Gson().fromJson<BgmRanges>(ranges.toString(), BgmRanges::class.java)
                    Core.instance.sharedPreferences.edit().putString("KEY_BGM_RANGES", ranges.toString()).commit()
                    Logger.d("$key OF", "Saved ranges to SP")
                    val defaultId  = ranges.optInt("default_index", -1).GreaterThenZeroOr()
                    defaultId?.let {
                        Logger.d("$key OF", "Default index - $it")
                        // Only fall back to the default range when the user has no saved choice
                        if (Core.instance.sharedPreferences.getInt("KEY_BGM_RANGE_SAVED_ID", -1) == -1) {
                            Logger.d("$key OF", "No saved range id, save default")
                            Core.instance.sharedPreferences.edit().putInt("KEY_BGM_RANGE_DEFAULT_ID", it).commit()
                            // The server's default id is turned into an index through
                            // getInitialIndex before the selected range is read, and the id of
                            // that range is what is sent to the server.
                            rangesObject.defaultIndex = rangesObject.getInitialIndex(it)
                            val selectedId = rangesObject.getSelectedRange().id
                            Logger.d("$key OF", "Selected index - $selectedId")
                            sendBGMProfile(UserEvvolor.getInstance().bgmUnitsForUser, selectedId)
                        }
                    }
                    val autoReportEnabled = data.optBoolean("automatic", false)
                    Core.instance.sharedPreferences.edit().putBoolean("KEY_BGM_AUTO", autoReportEnabled ).apply()
                    val manualReportEnabled = data.optBoolean("manual", false)
                    Core.instance.sharedPreferences.edit().putBoolean("KEY_BGM_MANUAL", manualReportEnabled ).apply()
                    // Without goal_config the weeks, days and minimum readings already stored stay
                    // as they were.
                    val configObject  = data.optJSONObject("goal_config") ?: return
                    // The fallback and the bound are both -2, not -1, because -1 is itself a
                    // meaningful stored value: isNeedToReport reads it as reporting always
                    // required.
                    configObject.optInt("weeks_to_report", -2).GreaterThenOr(-2)?.let { weeksToReport ->
                        Core.instance.sharedPreferences.edit().putInt("KEY_BGM_WEEKS_TO_REPORT", weeksToReport ).commit()
                    }
                    configObject.optJSONArray("reporting_days")?.let { daysArray ->
                        val daysList = Gson().fromJson<Array<Int>>(daysArray.toString(), Array<Int>::class.java).toList()
                        Core.instance.sharedPreferences.edit().putIntArray("KEY_BGM_REPORTING_DAYS", daysList ).commit()
                    }
                    configObject.optInt("min_readings", -1).GreaterThenZeroOr()?.let { minReadings ->
                        Core.instance.sharedPreferences.edit().putInt("KEY_BGM_MIN_READINGS", minReadings ).commit()
                    }
                } catch (e: Exception) {
                    Logger.e(key, "${obj.toString()} stackTrace: ${e.stackTraceToString()}" )
                }
            }
        })

        LoginListenersManager.getInstance()
            .addLoginListenerListener(object : LoginListenerCallback("bgm_profile") {
                override val key: String = "bgm_profile"
                override fun handle(data: Any?): LiveData<Resource<String>> {
                    Logger.d(key, "Handle")
                    var bgmRangeId : Int? = null
                    // The profile is applied only while the feature flag stored under the TAG key
                    // is true; otherwise the listener reports success at once.
                    if (Core.instance.sharedPreferences.getBoolean(TAG, false)) {
                        Logger.d(key, "BGM OF OPEN")
                        (data as? JSONObject)?.let {
                            Logger.d(key, "data - $data")
                            // A missing measure_units defaults to mg/dL.
                            UserEvvolor.getInstance().bgmUnitsForUser = it.optInt("measure_units", BgmHelpers.MGDL)
                            it.optInt("measure_units_ranges_id", -1).GreaterThenZeroOr()?.let { id ->
                                bgmRangeId = id
                                Logger.d(key, "Saved id - $id")
                                Core.instance.sharedPreferences.edit().putInt("KEY_BGM_RANGE_SAVED_ID", id).apply()
                            }
                            UserEvvolor.saveToCache()
                            sendBGMProfile(
                                UserEvvolor.getInstance().bgmUnitsForUser,
                                bgmRangeId ?: 2
                            )
                        }
                        // The history request runs even when the login data is not a JSONObject,
                        // so the returned LiveData follows that request.
                        return requestBgmHistory()
                    }
                    return MutableLiveData(Resource.success("bgm_profile"))
                }
            })
    }

    /**
     * Fire-and-forget: nothing is returned, and the result goes to defaultCallback through the
     * SaveCallback and RenewTokenCallback wrappers.
     */
    private fun sendBGMProfile(measureUnits: Int, rangesId: Int) {
        BgmProfileStore().run {
            measure_units = measureUnits
            measure_units_ranges_id = rangesId
            enqueue(SaveCallback(RenewTokenCallback(defaultCallback, this), this))
        }
    }

    /**
     * The returned LiveData starts empty and is set once, on the main thread, to success or error
     * with TAG as the payload.
     */
    private fun requestBgmHistory(): MutableLiveData<Resource<String>> {
        val data = MutableLiveData<Resource<String>>()
        val mBgmHistoryCallback = object : GeneralCallback<JSONObject>() {
            @SuppressLint("CheckResult")
            override fun onResponse(response: JSONObject) {
                when {
                    // A server error becomes an error Resource with an empty message.
                    response.has("evvolor_error") -> failure("")
                    response.has("data_array") -> {
                        val dataArray = response.optJSONArray("data_array")
                        when {
                            // An empty or null array still counts as success, and nothing is
                            // written to the database.
                            dataArray == null || dataArray.length() <= 0 -> data.value = Resource.success(TAG)
                            else -> Completable.fromAction {
                                // Parsing and the database insert run on the io scheduler, and the
                                // result is delivered on the main thread, so setting data.value
                                // there is allowed.
                                val measures = BgmMeasurement.parse(dataArray)
                                val bgmDB = BgmDatabase.getInstance()
                                bgmDB.bgmMeasurements().insertMeasurements(measures)
                                // Remember the latest external id received from each paired device
                                val sequences = measures.filter { it.isManual.not() && it.pairedDevice != null && it.externalId != null }
                                    .sortedBy { Utils.convertServerStringToDate(it.measureTime, true) }
                                    .groupBy { it.pairedDevice!! }
                                sequences.forEach{ (macAddress, list) ->
                                    val externalId = list.last().externalId!!
                                    BgmConnectionNewViewModel.saveLatestSequence(externalId, macAddress)
                                }

                            }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { data.value = Resource.success(TAG) },
                                    { e -> failure(e.stackTraceToString()) })
                        }
                    }
                    else -> data.value = Resource.success(TAG)
                }
            }

            override fun failure(message: String?) {
                Logger.d("mBgmHistoryCallback", "Failed! $message")
                data.value = Resource.error(message ?: "", TAG)
            }
        }
        BgmMeasurementsGet().enqueue(mBgmHistoryCallback)
        return data
    }

    /**
     * Emits either a List of BgmGraphAverage or Status.ERROR, so observers must check the type of
     * the value they receive.
     */
    fun requestBgmAverages(startDate: String, endDate: String): MutableLiveData<Any> {
        val data = MutableLiveData<Any>()
        val bgmAveragesCallback = object : GeneralCallback<JSONObject>() {
            @SuppressLint("CheckResult")
            override fun onNullResponse() {
                // A null response and a network failure both end in failure, so the caller always
                // receives some value.
                super.onNullResponse()
                failure("")
            }

            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                super.onFailure(call, t)
                failure("")
            }

            override fun onResponse(response: JSONObject) {
                when {
                    response.has("evvolor_error") -> failure("")
                    else -> {
                        val dataPoints = response.optJSONArray("data_points")
                        when {
                            // A missing data_points array is an error, while an empty one yields
                            // an empty list.
                            dataPoints == null -> failure("")
                            else -> Completable.fromAction {
                                // postValue is used because this runs on the io thread.
                                data.postValue(
                                    Gson().fromJson<Array<BgmGraphAverage>>(
                                        dataPoints.toString(), Array<BgmGraphAverage>::class.java
                                    ).toList()
                                )
                            }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { },
                                    { e -> failure(e.stackTraceToString()) })
                        }
                    }
                }
            }

            override fun failure(message: String?) {
                Logger.d("mRequestBgmAveragesCallback", "Failed! $message")
                // The message is only logged; observers receive just Status.ERROR.
                data.postValue(Status.ERROR)
            }
        }
        BgmAveragesGet(startDate, endDate).enqueue(bgmAveragesCallback)
        return data
    }

    fun isAutoBG() : Boolean {
        return Core.instance.sharedPreferences.getBoolean("KEY_BGM_AUTO", false)
    }

    fun isManualBG() : Boolean {
        return Core.instance.sharedPreferences.getBoolean("KEY_BGM_MANUAL", false)
    }

    /**
     * Returns 0 until goal_config has supplied a value, and -1 when the server allows it through.
     */
    fun getWeeksToReport() : Int {
        return Core.instance.sharedPreferences.getInt("KEY_BGM_WEEKS_TO_REPORT", 0)
    }

    /**
     * May be null when no reporting days have been stored, which isNeedToReportToday treats as no
     * reporting day.
     */
    fun getReportingDays() : List<Int>? {
        return Core.instance.sharedPreferences.getIntArray("KEY_BGM_REPORTING_DAYS")
    }

    fun getMinReadings() : Int {
        return Core.instance.sharedPreferences.getInt("KEY_BGM_MIN_READINGS", 0)
    }

    // -1 weeks means reporting is always required
    fun isNeedToReport() : Boolean {
        // Example: 4 weeks gives 28 days, so a user 27 days after registration must report and one
        // 28 days after need not. With the default of 0 the result is false.
        return getWeeksToReport() == -1 || (getWeeksToReport() * 7 ) > UserEvvolor.getInstance().daysFromRegistration
    }

    fun isNeedToReportToday(dayOfWeek : Int) : Boolean {
        // dayOfWeek must use the same numbering as the server's reporting_days list.
        return getReportingDays()?.contains(dayOfWeek) ?: false
    }
}
