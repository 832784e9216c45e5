/*
 * Keeps local CGM data in step with the server whenever the open-features service delivers the
 * "CGM" payload. The listener from addListener stores the sensor replacement cutoff and the
 * reminder defaults from that payload. It then fetches the user's sensor data and notification
 * schedules. Sensor JSON is cached as a raw string in app preferences and parsed again on each
 * cgmModel read. Schedules are converted to reminders and handed to SavedSensorRemindersList, and
 * network or parse failures are only logged.
 */
package com.evvolor.app.domains.cgm.library

import androidx.lifecycle.MutableLiveData
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.evvolor.app.domains.cgm.models.CgmScheduleReminderResponse
import com.evvolor.app.domains.cgm.models.ReminderDefaultList
import com.evvolor.app.domains.cgm.models.SensorReminderModel
import com.evvolor.app.domains.cgm.models.SensorReminderType
import com.evvolor.app.domains.cgm.models.UserSensorModel
import com.evvolor.app.domains.cgm.models.convertToReminder
import com.evvolor.app.domains.cgm.repository.CgmNotificationSchedules
import com.evvolor.app.domains.cgm.repository.SavedSensorRemindersList
import com.evvolor.app.domains.cgm.repository.SensorsDomainRepository
import com.evvolor.app.features.EvvolorFeature
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.util.AppUtils
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.NotEmptyOr
import com.evvolor.logger.Logger
import org.json.JSONObject
import java.util.Date

object CgmFeatureInstance : EvvolorFeature() {
    private val key = "CGM"

    override val remoteFeatureKey: String
        get() = "CGM"

    override val localFeatureName: Int
        get() = R.string.feature_cgm

    /**
     * Called from CgmFeature's init; the callback answers to the key "CGM".
     */
    fun addListener() {
        OpenFeaturesManager.getInstance().addOpenFeatureListener(object :
            OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey(): String = "CGM"

            override fun handle(data: JSONObject) {
                data.optJSONObject("data")?.let {
                    // A missing cutoff reads as -1 and goes through GreaterThenZeroOr; the
                    // preference is written only when that yields non-null, otherwise the earlier
                    // stored value stays.
                    it.optInt("swish_replace_sensor_cutoff_days", -1)
                        .GreaterThenZeroOr()
                        ?.let {
                            getEvvolorPreferences()
                                .edit()
                                .putInt("swish_replace_sensor_cutoff_days", it.toInt())
                                .apply()
                        }


                    // Missing defaults give an empty string, and ReminderDefaultList is
                    // re-initialised only when NotEmptyOr returns non-null.
                    val defaults = it.optString("notifications_defaults", "")
                    defaults.NotEmptyOr()?.let {
                        ReminderDefaultList.init(it)
                    }
                }

                // Both fetches run on every payload, even one without a "data" object; the
                // LiveData returned here is dropped, so its lasting effect is the cached sensor
                // JSON.
                getUserSensorData()

                getCgmNotificationSchedule()
            }
        })
    }

    /**
     * Returns an empty LiveData at once, which gets a value only later, when the request succeeds
     * and the body parses as UserSensorModel; on a null body or parse error the value is never
     * set.
     */
    fun getUserSensorData(): MutableLiveData<UserSensorModel> {
        val data = MutableLiveData<UserSensorModel>()

        SensorsDomainRepository.GetSensorData().enqueue(object : GeneralCallback<JSONObject>() {
            override fun onResponse(rawData: JSONObject?) {
                rawData?.let {
                    try {
                        val item = Gson().fromJson(it.toString(), UserSensorModel::class.java)
                        // Saving after fromJson means a body that fails to parse is never cached,
                        // so cgmModel keeps the last good copy.
                        saveSensorDataLocally(it.toString())
                        data.value = item
                    } catch (e: Exception) {
                        failure(e.toString())
                    }
                } ?: run {
                    failure("EMPTY")
                }
            }

            override fun failure(message: String?) {
                Logger.e("FAILED: Sensor data,", message ?: "server error")
            }
        })

        return data
    }

    fun getCgmNotificationSchedule() {
        CgmNotificationSchedules.Get()
            .enqueue(object : GeneralCallback<JSONObject>() {
                override fun onResponse(rawData: JSONObject?) {
                    rawData?.let {
                        try {
                            // getJSONArray throws when "schedules" is missing, which lands in the
                            // catch below and skips the save.
                            val schedules = Gson().fromJson(
                                it.getJSONArray("schedules").toString(),
                                Array<CgmScheduleReminderResponse>::class.java
                            ).map {
                                it.convertToReminder()
                            }.toMutableList()

                            // fall back to a single post-activity reminder starting now
                            if (schedules.isEmpty()) {
                                schedules.add(
                                    with(AppUtils) {
                                        SensorReminderModel(
                                            SensorReminderType.ReminderType.Post_Activity,
                                            Date().toServerTime(),
                                            Date().toServerString()
                                        )
                                    }
                                )
                            }

                            // Hands over the converted schedules, or the one-item fallback when
                            // the server sent none.
                            SavedSensorRemindersList.set(schedules)
                        } catch (e: Exception) {
                            failure(e.toString())
                        }
                    } ?: run {
                        failure("EMPTY")
                    }
                }

                override fun failure(message: String?) {
                    Logger.e("FAILED: getCgmNotificationSchedule,", message ?: "server error")
                }
            })
    }


    internal fun saveSensorDataLocally(rawData: String) {
        getEvvolorPreferences().edit().putString("cgm_model_data", rawData).apply()
    }

    /**
     * Re-reads and re-parses the cached JSON on each access, so every call builds a new object;
     * null while nothing is stored under cgm_model_data.
     */
    val cgmModel: UserSensorModel?
        get() {
        val stringData = getEvvolorPreferences().getString("cgm_model_data", null)

        val item: UserSensorModel? = if (stringData != null) {
            Gson().fromJson(stringData, UserSensorModel::class.java)
        } else {
            null
        }

        return item
    }

    /**
     * Delegates to the base class's remote availability check.
     */
    fun cgmOpen() = isRemoteFeatureAvailable()
}
