/*
 * Turns a date signal into a set of LiveData decisions for the home screen, such as which
 * permission prompts to show and which periodic requests are due, and starts the related network
 * calls. setDate feeds dateLiveData and preciseLocationLiveData, and each Transformations.map or
 * switchMap recomputes from that emission. Because map and switchMap are lazy, a check runs only
 * while something observes it. Most checks read and write shared preferences to rate-limit
 * themselves, so running one also changes the stored state the next run sees. The request methods
 * return LiveData right away, and the callback chain fills it in later.
 */
package com.evvolor.app.hp

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.evvolor.app.api.request.ConfigRequest
import com.evvolor.app.api.request.SSORequest
import com.evvolor.app.api.request.TTPosVersionRequest
import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.features.EducationalFeatures
import com.evvolor.app.popupMessages.HPPopupMessageCheck
import com.evvolor.app.popupMessages.PopupDisplayEnum
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import org.apache.commons.lang3.time.DateUtils
import org.json.JSONObject
import java.util.Date
import java.util.concurrent.TimeUnit

class HPViewModel : ViewModel() {
    val TAG: String = "HPViewModel"

    private val popupMessageStatus = HPPopupMessageCheck()

    /** Get Popup Message Status [PopupDisplayEnum] **/
    private val dateLiveData = MutableLiveData<Date>()
    /**
     * switchMap replaces the previous source with the LiveData that checkDataSet returns for the
     * new date, so observers only see the result for the latest date.
     */
    private val popupStatus: LiveData<PopupDisplayEnum> = Transformations.switchMap(dateLiveData) {
        popupMessageStatus.checkDataSet(it)
    }

    /** Check if daily request should be send
     * Has to be executed once a day
     * It also set the current value if the check return true
     */
    private val shouldDailyRequest = Transformations.map(dateLiveData) {
        val sharedPref = Core.getInstance().sharedPreferences
        val lastRequestString = sharedPref.getString("DAILY_REQUEST_DATE_KEY", null)
        val shouldExecute = if (lastRequestString != null) {
            // Compares calendar days, not 24-hour spans: a request stored at 23:59 allows another
            // one at 00:01.
            !DateUtils.isSameDay(it, Utils.dateFormatterServer.parse(lastRequestString))
        } else {
            true
        }
        if (shouldExecute) {
            // Stores the current time, not the emitted date, and does it inside the map. Every
            // downstream check (ppTosRequest, ssoAuthCheck, configCheck, eduContentCheck) shares
            // this one evaluation, so the first true of the day uses up the day.
            sharedPref.edit().putString("DAILY_REQUEST_DATE_KEY", Utils.convertDateToServerString(Date()))
                .apply()
        }
        return@map shouldExecute
    }

    /** Check if hourly request should be send
     * Has to be executed every hour
     * It also set the current value if the check return true
     */
    private val shouldHourlyRequest = Transformations.map(dateLiveData) {
        val currentTimestamp = System.currentTimeMillis()
        val sharedPref = Core.getInstance().sharedPreferences
        val lastRequestTimestamp = sharedPref.getLong("HOURLY_REQUEST_DATE_KEY", 0)
        // The default of 0 makes the first run true. The gap must be strictly more than an hour:
        // with a last stamp of 10:00:00.000, a check at 11:00:00.000 is false and one at
        // 11:00:00.001 is true.
        val shouldExecute =
            currentTimestamp - TimeUnit.HOURS.toMillis(1) > lastRequestTimestamp
        if (shouldExecute) {
            sharedPref.edit().putLong("HOURLY_REQUEST_DATE_KEY", currentTimestamp).apply()
        }
        return@map shouldExecute
    }

    // Precise location permission check, Android 12 and above
    private val preciseLocationLiveData = MutableLiveData<Date>()
    private val isPreciseLocationPermissionNeeded: LiveData<Boolean> = Transformations.map(preciseLocationLiveData) {
        // Returns false before Android 12 (S).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return@map false
        }

        val core = Core.getInstance()
        // Anything other than PERMISSION_DENIED counts as granted.
        val hasBackgroundLocationPermission = ContextCompat.checkSelfPermission(
            core.context,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        ) != PackageManager.PERMISSION_DENIED
        val hasFineLocationPermission = ContextCompat.checkSelfPermission(
            core.context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_DENIED
        val sharedPref = core.sharedPreferences

        // Precise location not granted
        if (hasBackgroundLocationPermission && !hasFineLocationPermission) {

            // The value is -1 when the prompt was never recorded. It is 7 when the stored value is
            // null or fails to parse, which forces the prompt. Otherwise it is the day count from
            // Utils.compareTwoDates.
            val daysSincePermissionDisplay =
                if (sharedPref.contains("last_display_precise_location_permission")) {
                    try {
                        sharedPref.getString("last_display_precise_location_permission", null)?.let{ previousDateString ->
                            val previousDate = Utils.dateFormatterServer.parse(previousDateString)
                            val currentDate = Date()

                            Utils.compareTwoDates(previousDate, currentDate).toInt()
                        } ?: 7
                    } catch (e: Exception) {
                        e.printStackTrace()
                        7 // trigger
                    }
                } else -1

            // Showing the prompt re-stamps today, so the next prompt waits another 7 days.
            return@map if (daysSincePermissionDisplay >= 7) {
                Logger.d(TAG, "PreciseLocation Permission is missing")

                val currentDateString = Utils.dateFormatterServer.format(Date())
                sharedPref.edit().putString("last_display_precise_location_permission", currentDateString)
                    .apply()

                true
            } else {
                // On the first detection the code only records the date and returns false. The
                // first prompt therefore appears about 7 days after the missing permission is
                // first seen.
                if (daysSincePermissionDisplay == -1) {
                    // no display set :
                    val currentDateString = Utils.dateFormatterServer.format(Date())
                    sharedPref.edit().putString("last_display_precise_location_permission", currentDateString)
                        .apply()
                } else {
                    Logger.d(TAG, "PreciseLocation Permission display $daysSincePermissionDisplay days ago - ignore")
                }
                false
            }
        }

        // Otherwise reset the last display date
        if (sharedPref.contains("last_display_precise_location_permission")) {
            try {
                sharedPref.edit()
                    .remove("last_display_precise_location_permission").apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return@map false
    }

    // Check if the calendar permission should be requested
    private val calendarPermission: LiveData<Boolean> = Transformations.map(dateLiveData) {
        val sharedPref = Core.getInstance().sharedPreferences

        val countDisplay = sharedPref.getInt("display_calendar_permission_count", 0)

        if (countDisplay >= 4) {
            Logger.d(TAG, "CalendarPermission display 4 times - ignore")
            return@map false
        }

        val daysSincePermissionDisplay =
            if (sharedPref.contains("last_display_calendar_permission")) {
                try {
                    val previousDate = Utils.dateFormatterServer.parse(
                        sharedPref.getString(
                            "last_display_calendar_permission", ""
                        )
                    )
                    val currentDate = Date()

                    Utils.compareTwoDates(previousDate, currentDate).toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The fallback of 10 passes the 2-day gate, so an unreadable stamp does not
                    // block the prompt.
                    10
                }
            } else 10

        if (daysSincePermissionDisplay < 2) {
            Logger.d(TAG, "CalendarPermission display $daysSincePermissionDisplay days ago - ignore")
            return@map false
        }

        val daysSinceConnectionDate = try {
            var connectionDate: Date? = sharedPref.getString("connected_date", null)?.let { str ->
                    Utils.dateFormatterServer.parse(str)
                }
            // With no stored connected_date, now is stored instead. That gives 0 days, which fails
            // the 5-day gate, so the prompt waits until 5 days after this first check.
            if (connectionDate == null) {
                // Trigger user connection date set
                connectionDate = Date()
                sharedPref.edit()
                    .putString("connected_date", Utils.dateFormatterServer.format(connectionDate))
                    .apply()
            }
            Utils.compareTwoDates(connectionDate, Date()).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure yields 0, which blocks the prompt.
            0
        }

        if (daysSinceConnectionDate < 5) {
            Logger.d(TAG, "CalendarPermission user connected $daysSinceConnectionDate days ago - ignore")
            return@map false
        }

        // This is true when READ_CALENDAR is denied.
        val hasPermission = ContextCompat.checkSelfPermission(
            Core.getInstance().context,
            Manifest.permission.READ_CALENDAR
        ) == PackageManager.PERMISSION_DENIED

        if (hasPermission) {
            Logger.d(TAG, "missing calendar permission")
            val currentDateString = Utils.dateFormatterServer.format(Date())
            // Each prompt raises the count. For example, going from 3 to 4 means the first gate
            // returns false on every later emission.
            sharedPref.edit()
                .putString("last_display_calendar_permission", currentDateString)
                .putInt("display_calendar_permission_count", countDisplay + 1)
                .apply()
        }

        return@map hasPermission
    }

    private val ppTosRequest: LiveData<Boolean> = Transformations.map(shouldDailyRequest) {
        val sharedPref = Core.getInstance().sharedPreferences
        // A stored consent id of 0 suppresses the daily ToS/PP check whatever the daily flag says.
        val consentDate = sharedPref.getInt("user_digital_consent_id", 0)
        if (consentDate == 0) {
            Logger.d(TAG, "KEY_DIGITAL_CONSENT_ID = 0")
            return@map false
        }
        return@map it
    }

    private val sensorCheck: LiveData<Boolean> = Transformations.map(shouldHourlyRequest) {
        // cgmOpen() is called on every hourly emission, before the flag is checked.
        return@map CgmFeatureInstance.cgmOpen() && it
    }

    private val ssoAuthCheck: LiveData<Boolean> = Transformations.map(shouldDailyRequest) {
        val fetchToken = Core.getInstance().sharedPreferences.getString("login_sso_access_token", null)
        // The daily flag only counts when a non-empty SSO access token is stored.
        if (!fetchToken.isNullOrEmpty() && it) {
            return@map true
        }
        return@map false
    }

    /**
     * Both checks pass the shared daily flag through unchanged.
     */
    private val configCheck: LiveData<Boolean> = Transformations.map(shouldDailyRequest) { it }
    private val eduContentCheck: LiveData<Boolean> = Transformations.map(shouldDailyRequest) { it }

    fun getEducationalContent() {
        EducationalFeatures.getEducationalContent()
    }

    fun checkTosPPVersion(): MutableLiveData<Resource<String>> {
        val request = TTPosVersionRequest()
        val data = MutableLiveData<Resource<String>>()
        request.apply {
            // SendDataCallbackWithResult posts into data, and RenewTokenCallback wraps it so the
            // request can renew its token.
            val sendDataCallback = SendDataCallbackWithResult(data, this)
            this.enqueue(RenewTokenCallback(sendDataCallback, this))
        }
        return data
    }

    /**
     * Only the response's nullness is used. The decision comes from stored versions: accepted 2
     * with latest 3 gives true, and both at the default 0 gives false.
     */
    fun shouldShowTosPPVersion(response: String?): Boolean {
        if (response != null) {
            val sharedPref = Core.getInstance().sharedPreferences
            val userConsentAccepted = sharedPref.getInt("user_digital_consent_version", 0)
            val latestVersion = sharedPref.getInt("latest_consent_version", 0)
            return userConsentAccepted < latestVersion
        }
        return false
    }

    fun getPopupStatus(): LiveData<PopupDisplayEnum> {
        return popupStatus
    }

    fun setDate(date: Date = Date()) {
        // dateLiveData only advances when it is unset or the new date is more than 10 s later.
        // Equal or earlier dates are ignored. For example, calls at t and then t+5 s update only
        // preciseLocationLiveData, which uses a 1 s threshold.
        dateLiveData.value.let {
            if (it == null || (date != it && date.time - it.time > 10 * 1000)) {
                dateLiveData.value = date
            }
        }

        preciseLocationLiveData.value.let {
            if( it == null || (date != it && date.time - it.time > 1 * 1000)) {
                preciseLocationLiveData.value = date
            }
        }
    }

    fun isPreciseLocationPermissionNeeded(): LiveData<Boolean> {
        return isPreciseLocationPermissionNeeded
    }

    fun getCalendarPermission(): LiveData<Boolean> {
        return calendarPermission
    }

    fun getPpTosRequest(): LiveData<Boolean> {
        return ppTosRequest
    }

    fun getSensorCheck(): LiveData<Boolean> {
        return sensorCheck
    }

    fun getSsoAuthCheck(): LiveData<Boolean> {
        return ssoAuthCheck
    }

    fun getConfigCheck(): LiveData<Boolean> {
        return configCheck
    }

    fun getEduContentCheck(): LiveData<Boolean> {
        return eduContentCheck
    }

    fun checkConfig() {
        ConfigRequest.Secure().apply {
            // The callbacks are nested with SaveCallback outermost, then RenewTokenCallback, then
            // the request's defaultCallback. Nothing is returned to the caller.
            this.enqueue(SaveCallback(RenewTokenCallback(this.defaultCallback, this), this))
        }
    }

    fun getSSOAuthToken(): MutableLiveData<Resource<String>> {
        val request: ApiRequest<JSONObject> = SSORequest.GetToken()
        val data = MutableLiveData<Resource<String>>()
        request.apply {
            val sendDataCallback = SendDataCallbackWithResult(data, this)
            // Unlike the other requests, this one is enqueued without a RenewTokenCallback.
            this.enqueue(sendDataCallback)
        }
        return data
    }

    fun shouldLogout(response: String?): Boolean {
        if (response != null) {
            // org.json throws JSONException when the response is not a JSON object. A missing
            // "logout" key gives false.
            val jsonTokenResponse = JSONObject(response)
            return jsonTokenResponse.optBoolean("logout", false)
        }
        return false
    }

    companion object
}
