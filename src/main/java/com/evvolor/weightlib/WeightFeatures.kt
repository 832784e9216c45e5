/*
 * Keeps the weight feature in step with the server and with remote feature flags. Creating an
 * instance registers two login listeners and two open-feature listeners. The login listeners fetch
 * weight history and the weight goal, store them locally, and report a Resource tagged with the
 * listener's tag through LiveData. The open-feature listeners copy values from a feature's "data"
 * object into shared preferences. Storage runs on the io scheduler and results are posted on the
 * main thread.
 */
package com.evvolor.weightlib

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.weightlib.api.WeightGoalRequest
import com.evvolor.weightlib.api.WeightHistoryRequest
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.model.MeasureWeight
import com.evvolor.weightlib.model.WeightGoal
import com.evvolor.weightlib.model.WeightHistory
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import org.json.JSONObject
import retrofit2.Call

class WeightFeatures {
    /**
     * These tags serve as the login listener keys and as the payload of every Resource these
     * methods emit, so an observer can tell which load finished.
     */
    private val TAG_PLAN = "WEIGHT_PLAN"
    private val TAG_HISTORY = "WEIGHT_HISTORY"
    private val TAG_WEIGHT = "WEIGHT"

    init {
        // The extra argument is ignored, and the listener returns the LiveData of a fresh history
        // fetch.
        LoginListenersManager.getInstance().addLoginListenerListener(object : LoginListenersManager.LoginListenerCallback(TAG_HISTORY) {
            override fun handle(extra: Any?): LiveData<Resource<String>> {
                return getWeightHistory()
            }
        })
        LoginListenersManager.getInstance().addLoginListenerListener(object : LoginListenersManager.LoginListenerCallback(TAG_PLAN) {
            override fun handle(extra: Any?): LiveData<Resource<String>> {
                return getWeightLossGoal()
            }
        })

        OpenFeaturesManager.getInstance().addOpenFeatureListener(object : OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey(): String {
                return TAG_WEIGHT
            }

            override fun handle(`object`: JSONObject) {
                Logger.d(TAG_WEIGHT, `object`.toString())
                // Without a "data" object nothing is written, so previously stored flags stay in
                // effect.
                val data = `object`.optJSONObject("data") ?: return
                Logger.d(TAG_WEIGHT, data.toString())
                // The stored value is hide_bmi as given, so true means hide; an absent key stores
                // false.
                val hideBMI = data.optBoolean("hide_bmi", false)
                Logger.d(TAG_WEIGHT, "Weight hide bmi =$hideBMI")
                Core.getInstance().getSharedPreferences().edit().putBoolean("WEIGHT_BMI_VISIBILITY", hideBMI).apply()
                val weightGoalEditEnabled = data.optBoolean("weight_goal_edit_enabled", false)
                Logger.d(TAG_WEIGHT, "Weight goal edit enabled = $weightGoalEditEnabled")
                Core.getInstance().getSharedPreferences().edit().putBoolean("EDIT_WEIGHT_GOAL", weightGoalEditEnabled).apply()
            }
        })

        OpenFeaturesManager.getInstance().addOpenFeatureListener(object : OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey(): String {
                return "WEIGHT_LOSS_PROGRAM"
            }

            override fun handle(`object`: JSONObject) {
                Logger.d("WEIGHT_LOSS_PROGRAM", `object`.toString())
                val data = `object`.optJSONObject("data") ?: return
                Logger.d("WEIGHT_LOSS_PROGRAM", data.toString())
                // Without a fallback, optDouble returns NaN for a missing or non-numeric key, and
                // NaN is then stored as the float.
                val weightBMILower = data.optDouble("bmi_lower_boundary")
                Logger.d("WEIGHT_LOSS_PROGRAM", "Lower BMI = $weightBMILower")
                Core.getInstance().getSharedPreferences().edit().putFloat("WEIGHT_LOWER_BMI", weightBMILower.toFloat()).apply()
            }

        })
    }

    /**
     * Enqueues the history request and returns at once. The LiveData gets exactly one value later:
     * success after storing, or error with the failure message.
     */
    private fun getWeightHistory(): LiveData<Resource<String>> {
        val weightHistoryMR = MutableLiveData<Resource<String>>()
        val callback = object : GeneralCallback<JSONObject>() {
            override fun onNullResponse() {
                super.onNullResponse()
                // A null response is reported as an error carrying the text "onNullResponse".
                failure("onNullResponse")
            }

            override fun onResponse(got: JSONObject) {
                // A response can still carry an error in its body under "evvolor_error". That case
                // is reported as a failure.
                if (got.has("evvolor_error")) {
                    failure(got.getString("evvolor_error"))
                } else {
                    val weightHistory = Gson().fromJson(got.toString(), WeightHistory::class.java)
                    val history = weightHistory?.history
                    // A body that parses but has no history list still counts as success, and
                    // nothing is written.
                    if (weightHistory == null || history == null) {
                        weightHistoryMR.setValue(Resource.success(TAG_HISTORY))
                        return
                    }

                    // Filtering and the database insert run off the main thread. The result is
                    // delivered on the main thread because setValue must be called there.
                    Completable.fromAction {
                        // Only measurements dated up to today are stored
                        val todayDate = Utils.convertDateToServerString(Date(), true)
                        val list = ArrayList<MeasureWeight>()
                        history.forEach {
                            it.measureDate.let { measureDate ->
                                if (measureDate <= todayDate)
                                    list.add(it)
                            }
                        }
                        // The filtered list may be empty, for example when every measurement is
                        // dated after today.
                        WeightDatabase.getInstance().weightHistory().insert(list)
                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            { weightHistoryMR.setValue(Resource.success(TAG_HISTORY)) }
                    ) { t -> failure(t.toString()) }
                }
            }

            override fun failure(message: String?) {
                // A null message becomes an empty error message.
                weightHistoryMR.setValue(Resource.error(message ?: "", TAG_HISTORY))
            }
        }
        val request = WeightHistoryRequest()
        request.enqueue(callback)
        return weightHistoryMR
    }

    /**
     * Loads the goal from the server and stores it. Any failure falls back to the default-goal
     * logic in failure, so the LiveData may still report success.
     */
    fun getWeightLossGoal(): LiveData<Resource<String>> {
        val data = MediatorLiveData<Resource<String>>()
        val callback = object : GeneralCallback<JSONObject>() {
            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                failure(t.message)
            }

            override fun onNullResponse() {
                failure("nullResponse")
            }

            // For example, with a BMI of 27 a date three weeks from now is sent as a new goal, and
            // the result arrives from the inner callback. With a BMI of 22 nothing is sent and
            // success is reported directly.
            override fun failure(message: String?) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.WEEK_OF_YEAR, 3)
                val bmi = UserEvvolor.getInstance().bmi

                // A goal date three weeks ahead is set only for a BMI of 25 or above
                var date: String? = null
                if (bmi >= 25) {
                    date = Utils.convertDateToServerString(calendar.time)
                }
                date?.let {
                    // The computed date is passed as the second argument, with null as the first.
                    WeightGoalRequest.Set(null, it).enqueue(object : GeneralCallback<JSONObject>() {
                        override fun onResponse(`object`: JSONObject?) {
                            // If the body is null, toString gives "null" and Gson yields a null
                            // goal. updateGoal then stores "null" in preferences and skips the
                            // database.
                            val goal = Gson().fromJson(`object`.toString(), WeightGoal::class.java)
                            Completable.fromAction {
                                WeightGoalManager.updateGoal(goal)
                            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                    { data.value = Resource.success(TAG_PLAN) },
                                    { failure("") }
                            )
                        }

                        override fun onNullResponse() {
                            // No message parameter exists here, so this uses the message captured
                            // from the enclosing failure call.
                            data.value = Resource.error(message ?: "", TAG_PLAN)
                        }

                        override fun failure(message: String?) {
                            data.value = Resource.error(message ?: "", TAG_PLAN)
                        }
                    })
                }
                // Success is set here only when no fallback request was sent; otherwise the inner
                // callbacks set the value.
                if (date == null)
                    data.setValue(Resource.success(TAG_PLAN))
            }

            override fun onResponse(got: JSONObject) {
                Completable.fromAction {
                    // A response without "success" set to true throws. The error handler then
                    // calls failure(""), which can create the three-week default goal.
                    if (got.has("success") && got.getBoolean("success")) {
                        val goal = Gson().fromJson(got.toString(), WeightGoal::class.java)
                        WeightGoalManager.updateGoal(goal)
                    } else {
                        throw IllegalStateException()
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { data.value = Resource.success(TAG_PLAN) }
                ) { failure("") }
            }
        }

        val request = WeightGoalRequest.Get()
        request.enqueue(callback)
        return data
    }

    companion object
}
