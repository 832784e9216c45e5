/*
 * Keeps the app's physical-activity and wearable settings in step with the server. Constructing
 * ActivityFeatures registers remote-feature handlers that copy flags, a default plan id and the
 * manual-activity configuration into shared preferences and the activity database. It also
 * registers two login handlers, which fetch the secure config and the plan progress. Plan progress
 * runs as a chain: the plan request fills in weeks back to the user's start week and stores them,
 * then enqueues the progress request, whose result updates daily activity and can move today's
 * sessions into tracked activity. Companion properties read and write health-connect state
 * directly in shared preferences.
 */
package com.evvolor.app.features

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.api.ActivityResult
import com.evvolor.activityrecognition.dailyActivity.api.PlanDetailsRequest
import com.evvolor.activityrecognition.dailyActivity.api.PlanRequest
import com.evvolor.activityrecognition.dailyActivity.api.PlanResult
import com.evvolor.activityrecognition.dailyActivity.api.ProgressRequest
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.model.ManualActivityConfiguration
import com.evvolor.activityrecognition.dailyActivity.model.ProgramVersion
import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.utils.ActivityUtils
import com.evvolor.activityrecognition.utils.UserActivityManager
import com.evvolor.app.api.request.ConfigRequest
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.SDKsLink
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.putAny
import com.evvolor.logger.Logger
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

/**
 * Holds no state of its own beyond the listeners built in init; each new instance adds another set
 * of them to the shared managers.
 */
class ActivityFeatures {

    /**
     * Handles the PHYSICAL_ACTIVITY remote feature; a payload without a "data" object is ignored,
     * so earlier stored values stay as they were.
     */
    private val openFeatureListener = object : OpenFeaturesManager.OpenFeatureCallback {
        override fun getKey(): String {
            return "PHYSICAL_ACTIVITY"
        }

        override fun handle(map: JSONObject) {
            val res = map.optJSONObject("data")
            if (res == null) return

            // A missing flag is stored as false, overwriting any earlier true value.
            Core.getInstance().sharedPreferences.edit().putBoolean(
                "SET_GOAL_AFTER_ONBOARDING", res.optBoolean("set_goal_after_onboarding", false)
            ).apply()
            // The id is stored and used to fetch goal minutes only when GreaterThenZeroOr gives a
            // non-null id; the -1 default for a missing key goes through the same check.
            val defaultPlanID = res.optInt("default_plan_id", -1).GreaterThenZeroOr()
            if (defaultPlanID != null) {
                Core.getInstance().sharedPreferences.edit().putInt(
                    "PA_DEFAULT_GOAL_ID", defaultPlanID
                ).apply()
                // Sends a request only if no goal minutes are cached yet; see
                // getDefaultPlanIDMinutes.
                getDefaultPlanIDMinutes(defaultPlanID)
            }
            // manual activity
            val manualActivityData = res.optJSONObject("manual_activity_data")
            if (manualActivityData != null) {
                // save
                val mode = manualActivityData.optInt("mode")
                val version = manualActivityData.optInt("version")
                Core.getInstance().sharedPreferences.edit().putInt(
                    "manual_activity_mode", mode
                ).putInt(
                    "manual_activity_version", version
                ).apply()
                val configuration = manualActivityData.optJSONArray("configuration")

                // Parsing and the insert run on the io scheduler. A malformed configuration array
                // or a database error is only logged, and by then the mode and version above are
                // already saved.
                Completable.fromAction {
                    if (configuration != null) {
                        val arr: Array<ManualActivityConfiguration> = Gson().fromJson(
                            configuration.toString(),
                            Array<ManualActivityConfiguration>::class.java
                        )
                        // The whole parsed array goes to a single insert call; an empty
                        // configuration array inserts an empty list.
                        DailyActivityDatabase.getInstance().manualActivityConfigurations()
                            .insert(arr.toList())
                    }
                }.subscribeOn(Schedulers.io()).subscribe({}, {
                    Logger.e("manualActivityData", "Failed to save configuration", it)
                })
            }
        }
    }

    /**
     * Listeners are keyed: the open-feature ones by getKey, the login ones by the string passed to
     * LoginListenerCallback.
     */
    init {
        OpenFeaturesManager.instance.addOpenFeatureListener(openFeatureListener)
        OpenFeaturesManager.instance.addOpenFeatureListener(object : OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey(): String {
                return "WEARABLES"
            }

            // Stores hide_segments, defaulting to false, whenever the WEARABLES payload carries a
            // data object.
            override fun handle(map: JSONObject) {
                val data = map.optJSONObject("data")
                if (data != null) {
                    Core.getInstance().sharedPreferences.edit()
                        .putBoolean(
                            "KEY_HIDE_SEGMENTS", data.optBoolean("hide_segments", false)
                        ).apply()
                }
            }
        })
        LoginListenersManager.getInstance().addLoginListenerListener(object :
            LoginListenersManager.LoginListenerCallback(TAG) {
            // Passing true makes the progress step also copy today's sessions into tracked
            // activity after login.
            override fun handle(param: Any?): LiveData<Resource<String>> {
                return requestPlanProgress(true)
            }
        })

        LoginListenersManager.getInstance().addLoginListenerListener(object :
            LoginListenersManager.LoginListenerCallback("CONFIG_SECURE") {
            override fun handle(param: Any?): LiveData<Resource<String>> {
                return getConfig()
            }
        })
    }

    /**
     * Starts the secure config request and returns at once. When the callback fires, the LiveData
     * gets one value, either success or error, and both are tagged "CONFIG".
     */
    fun getConfig(): LiveData<Resource<String>> {
        val liveData = MutableLiveData<Resource<String>>()

        val secure = ConfigRequest.Secure()
        secure.enqueue(object : GeneralCallback<JSONObject?>() {
            override fun onResponse(result: JSONObject?) {
                // A response holding "evvolor_error" counts as failure even though it arrived as a
                // normal response.
                if (result != null && !result.has("evvolor_error")) {
                    // The config is handled before PILGRIM_INIT is triggered and before success is
                    // posted, so observers of the LiveData run after it has been applied.
                    secure.handle(result)

                    // trigger pilgrim initialization
                    SDKsLink.getInstance().handle("PILGRIM_INIT")
                    liveData.value = Resource.success("CONFIG")
                } else {
                    // Here result is either null or contains evvolor_error, so getString finds the
                    // key. A null result gives failure(null), which posts an error with an empty
                    // message.
                    failure(result?.getString("evvolor_error"))
                }
            }

            // A null body is reported as an error whose message is onNullResponse.
            override fun onNullResponse() {
                super.onNullResponse()
                failure("onNullResponse")
            }

            override fun failure(error: String?) {
                liveData.value = Resource.error(error ?: "", "CONFIG")
            }
        })

        return liveData
    }

    /**
     * Stored by the healthConnectStatus property; ShowBigBanner is returned when nothing valid is
     * stored.
     */
    enum class HealthConnectStatus {
        ShowBigBanner, GivePermissions, Approved
    }

    /**
     * First is the fallback value of healthConnectTransitions.
     */
    enum class HealthConnectTransitions {
        First, FinishedShow
    }

    companion object {
        val TAG = "PLAN_PROGRESS"
        /**
         * Only the two listed keys are decided by app type, and for them defaultValue is ignored.
         * For example, getSubFeature("DISABLE_PERSONAL_OTHER_ACTIVITY", true) gives false in any
         * app that isn't novocare, while any other key returns defaultValue.
         */
        fun getSubFeature(key: String, defaultValue: Boolean = false): Boolean {
            return if (key == "HIDE_WHERE_ACTIVITY_LIST_SUBTITLE" ||
                key == "DISABLE_PERSONAL_OTHER_ACTIVITY"
            ) {
                AppUtils.isAppType("novocare")
            } else {
                defaultValue
            }
        }

        /**
         * Caches the first weekly goal of the given plan under PA_DEFAULT_GOAL; once a value is
         * stored, later calls send no request, whatever id they pass.
         */
        fun getDefaultPlanIDMinutes(id: Int) {
            val cb = object : GeneralCallback<JSONObject>() {
                override fun onResponse(response: JSONObject) {
                    val plan = response.optJSONObject("activity_plan")
                    if (plan != null) {
                        val arr = plan.optJSONArray("weekly_goals")
                        if (arr != null) {
                            if (arr.length() > 0) {
                                (arr.get(0) as? Int)?.let {
                                    Core.getInstance().sharedPreferences.edit().putInt(
                                        "PA_DEFAULT_GOAL",
                                        it
                                    ).apply()
                                }
                            }
                        }
                    }
                }

                override fun onNullResponse() {
                    super.onNullResponse()
                }

                // Errors are only logged; nothing is cached, so the next call tries again.
                override fun failure(error: String?) {
                    Logger.e("getDefaultPlanIDMinutes", error)
                }
            }

            val cachedMinutes = Core.getInstance().sharedPreferences.getInt(
                "PA_DEFAULT_GOAL", -1
            )
            // -1 serves as the not-yet-cached marker.
            if (cachedMinutes == -1) {
                val request = PlanDetailsRequest(id)
                request.enqueue(SaveCallback(RenewTokenCallback(cb, request), request))
            }
        }

        /**
         * Returns a LiveData tagged PLAN_PROGRESS that receives one value. The plan request runs
         * first and its handler enqueues the progress request, whose outcome decides success or
         * error; failures at the plan step post an error directly.
         */
        fun requestPlanProgress(transferActivity: Boolean = false): LiveData<Resource<String>> {
            val liveData = MutableLiveData<Resource<String>>()

            val mProgressCallback = object : GeneralCallback<ActivityResult>() {
                override fun onResponse(result: ActivityResult) {
                    // An ActivityResult counts as successful only when evvolorError is null;
                    // otherwise the first error token is reported, or an empty one if the list is
                    // empty.
                    if (result.evvolorError == null) {
                        val completable = Completable.fromAction {
                            val today = Date()
                            val arr = ArrayList<DayActivityEntity>()
                            for (activity: DayActivityEntity in result.dataArray) {
                                // Keeps only days whose parsed date is before the current instant,
                                // which is taken once before the loop.
                                if (Utils.convertServerStringToDate(activity.date).before(today)) {
                                    arr.add(activity)
                                }
                            }

                            // Days are written before the week items are rebuilt, and the transfer
                            // reads today's record only after both steps.
                            UserActivityManager.updateDaysActivity(arr)
                            UserActivityManager.createWeekItems()
                            if (transferActivity) transferActivityToTrackedActivity()
                        }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                        // observeOn the main thread lets both handlers set liveData.value, which
                        // LiveData permits only on the main thread.
                        completable.subscribe({
                            Logger.d("mProgressCallback", "finish")
                            liveData.value = Resource.success(TAG)
                        }) { throwable -> failure(throwable.toString()) }
                    } else {
                        val error = result.evvolorError
                        val errorToken = if (!error.isEmpty()) error.first().token else ""
                        failure(errorToken)
                    }
                }

                override fun failure(error: String?) {
                    Logger.d("mProgressCallback", "Failed! $error")
                    // A missing progress record is not treated as an error in this flow: the
                    // LiveData still reports success.
                    if (error == "ERROR_CODE_PROGRESS_NOT_FOUND") {
                        liveData.value = Resource.success(TAG)
                    } else liveData.value = Resource.error(error ?: "", TAG)
                }
            }

            val mPlanCallback = object : GeneralCallback<JSONObject>() {
                override fun onResponse(planResult: JSONObject) {
                    // A body without data_array, or one with an error key, ends as an error with
                    // an empty message; only the missing data_array case is logged through
                    // failure.
                    if (planResult.has("data_array")) {
                        if (!planResult.has("error")) {
                            val weeks = ArrayList(
                                Gson().fromJson(planResult.toString(), PlanResult::class.java).dataArray
                            )

                            val completable = Completable.fromAction {
                                // The user's start date is passed through getStartWeekDate, and
                                // the result anchors the filler weeks.
                                val startWeekDate: Date = UserEvvolor.getStartWeekDate(
                                    Utils.convertServerStringToDate(
                                        UserEvvolor.getInstance().startDate
                                    ).time
                                )

                                val calendar = startWeekDate.getCalendar()
                                if (!weeks.isEmpty()) {
                                    val firstWeek: WeekPlan = weeks[0]
                                    var currDateStr: String = Utils.dateFormatterServer.format(calendar.time)
                                    val addedWeeks = ArrayList<WeekPlan>()
                                    // fill the weeks between the user's start week and the first planned week
                                    while (currDateStr < firstWeek.start) {
                                        val week = WeekPlan()
                                        week.start = currDateStr
                                        week.goal = firstWeek.goal
                                        week.activity_type = firstWeek.activity_type
                                        calendar.add(Calendar.DAY_OF_MONTH, 6)
                                        week.end = Utils.dateFormatterServer.format(calendar.time)
                                        addedWeeks.add(week)
                                        calendar.add(Calendar.DAY_OF_MONTH, 1)
                                        currDateStr = Utils.dateFormatterServer.format(calendar.time)
                                    }

                                    if (!addedWeeks.isEmpty()) {
                                        // Inserted at index 0 so the list stays in date order
                                        // before it is stored.
                                        weeks.addAll(0, addedWeeks)
                                    }
                                    ActivityUtils.setWeeksPlan(weeks)
                                    // This reads weeks[1] when present. With a single week, the new
                                    // version is the same as the current one.
                                    val currVersion: Int = weeks[0].program
                                    val newVersion: Int = weeks.getOrNull(1)?.program ?: currVersion
                                    // For programs 2 then 3 this builds ProgramVersion(3, 2,
                                    // false); equal programs set the flag to true.
                                    val programVersion = ProgramVersion(
                                        newVersion, currVersion, newVersion == currVersion
                                    )
                                    ProgramVersion.setProgramVersion(programVersion)
                                }
                                // Enqueued from inside the io action, so the progress request
                                // starts only after the weeks and version are saved; it is also
                                // sent when the plan holds no weeks.
                                ProgressRequest().enqueue(mProgressCallback)
                            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            // Success here only logs; the LiveData is set later by
                            // mProgressCallback.
                            completable.subscribe({
                                Logger.d(
                                    "mPlanCallback",
                                    "finish"
                                )
                            }) { throwable -> failure(throwable.toString()) }
                        } else {
                            liveData.value = Resource.error("", TAG)
                        }
                    } else {
                        failure("")
                    }
                }

                // Any plan failure posts an error with an empty message, so the error text
                // survives only in the log.
                override fun failure(error: String?) {
                    Logger.d("mPlanCallback", "Failed! $error")
                    liveData.value = Resource.error("", TAG)
                }
            }

            PlanRequest().enqueue(mPlanCallback)
            return liveData
        }

        /**
         * Binds the WEARABLES remote key to its local feature name; availability comes from
         * EvvolorFeature.isFeatureAvailable.
         */
        object HealthConnectFeature : EvvolorFeature() {
            override val remoteFeatureKey: String
                get() = "WEARABLES"

            override val localFeatureName: Int
                get() = R.string.feature_wearables
        }

        /**
         * Read back with Gson from the WEARABLES_STATUS string written through putAny; a missing
         * or unparsable value yields ShowBigBanner.
         */
        var healthConnectStatus: HealthConnectStatus
            get() {
                val healthConnectStatus: String? =
                    Core.getInstance().sharedPreferences.getString("WEARABLES_STATUS", null)
                return if (healthConnectStatus == null) HealthConnectStatus.ShowBigBanner
                else {
                    try {
                        Gson().fromJson(healthConnectStatus, HealthConnectStatus::class.java)
                    } catch (ex: JsonSyntaxException) {
                        HealthConnectStatus.ShowBigBanner
                    }
                }
            }
            set(status) {
                Core.getInstance().sharedPreferences
                    .edit()
                    .putAny("WEARABLES_STATUS", status)
                    ?.apply()
            }

        /**
         * Works like healthConnectStatus but uses WEARABLES_TRANSITIONS and falls back to First.
         */
        var healthConnectTransitions: HealthConnectTransitions
            get() {
                val healthConnectStatus: String? =
                    Core.getInstance().sharedPreferences.getString("WEARABLES_TRANSITIONS", null)
                return if (healthConnectStatus == null) HealthConnectTransitions.First
                else {
                    try {
                        Gson().fromJson(healthConnectStatus, HealthConnectTransitions::class.java)
                    } catch (ex: JsonSyntaxException) {
                        HealthConnectTransitions.First
                    }
                }
            }
            set(transition) {
                Core.getInstance().sharedPreferences
                    .edit()
                    .putAny("WEARABLES_TRANSITIONS", transition)
                    ?.apply()
            }

        fun shouldShowHealthConnect(): Boolean {
            // Below API 26 the feature is off, whatever the remote flag says.
            if (Build.VERSION.SDK_INT < 26) return false
            return HealthConnectFeature.isFeatureAvailable()
        }

        var isShowTransition1: Boolean
            get() {
                return Core.getInstance().sharedPreferences.getBoolean(
                    "WEARABLES_SHOW_TRANSITION_1", false
                )
            }
            set(status) {
                Core.getInstance().sharedPreferences
                    .edit()
                    .putBoolean("WEARABLES_SHOW_TRANSITION_1", status)
                    ?.apply()
            }

        var healthConnectPermissions: Set<String>
            get() {
                // Falls back to an empty set when nothing is stored.
                return Core.getInstance().sharedPreferences.getStringSet(
                    "WEARABLES_PERMISSIONS",
                    emptySet()
                ) as Set<String>
            }
            set(set) {
                Core.getInstance().sharedPreferences
                    .edit()
                    .putStringSet("WEARABLES_PERMISSIONS", set)
                    .apply()
            }

        /**
         * Runs on the io scheduler and returns before the work is done; the outcome is only
         * logged.
         */
        fun transferActivityToTrackedActivity() {
            Completable.fromAction {
                val today = DaysActivityManager.getInstance().today
                today?.let {
                    Logger.d(TAG, "Starting to transfer activity")
                    // Copies only when today has sessions and health connect is not in use,
                    // replacing any tracked sessions and activity already there.
                    if (!it.sessions.isEmpty() && !HealthConnectConsts.isUsingHealthConnect) {
                        Logger.d(TAG, "Sessions not empty tracked: ${it.trackedSessions.size}")
                        Logger.d(TAG, "Sessions not empty sessions: ${it.sessions.size}")
                        it.trackedSessions = it.sessions
                        it.trackedActivity = it.activity
                    }
                }
                // Called even when today is null or nothing was copied.
                DaysActivityManager.getInstance().saveToday()
            }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Logger.d(TAG, "Saved today successfully")
                }, {
                    Logger.e(TAG, "Failed saved today", it)
                })
        }
    }
}
