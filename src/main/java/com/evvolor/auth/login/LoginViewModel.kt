/*
 * Runs every login flow (password, forced password, SSO, external and access-token) and publishes
 * one Resource stream to observers. Each entry point checks connectivity first. If offline, it
 * posts a no-internet error at once; otherwise it posts loading, clears the failure latch and
 * sends its request with the one shared callback. A success body is written into
 * loginResponseLiveDate, whose switchMap either returns an OTP result or fills and caches the user
 * singleton, runs the login listeners and sets the dictionary language. The mediator wired in init
 * forwards that result into loginState, while error paths write to loginLiveData directly.
 */
package com.evvolor.auth.login

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.evvolor.auth.MappingServerManager
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.util.ErrorResponseResource
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.optStringNotEmpty
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class LoginViewModel : ViewModel() {
    companion object {
        private const val TAG = "LoginViewModel"

        /**
         * When the stored language is the Hebrew male id, gender picks the variant: 2 gives the
         * female form and any other value, including 0 from a missing gender, gives the male form.
         * Any other id is resolved through findById.
         */
        fun initDictionary(userEvvolor: UserEvvolor) {
            if (userEvvolor.languageForUser == Dictionary.Language.HEBREW_MALE.id) {
                if (userEvvolor.gender == 2) { // female
                    Logger.d(TAG, "In Auth SDK, language is set to HEBREW_FEMALE")
                    Dictionary.setLanguage(Dictionary.Language.HEBREW_FEMALE, true)
                } else { // male
                    Logger.d(TAG, "In Auth SDK, language is set to HEBREW_MALE")
                    Dictionary.setLanguage(Dictionary.Language.HEBREW_MALE, true)
                }
            } else {
                Logger.d(TAG, "In Auth SDK, language is set to: ${userEvvolor.languageForUser}")
                Dictionary.setLanguage(Dictionary.Language.findById(userEvvolor.languageForUser), true)
            }
        }
    }

    /**
     * Once failure has run, later failure calls return without posting. Each login request
     * clears it, so only the first failure of a request is reported.
     */
    private var onFailed = false
    /**
     * This is a mediator so init can attach the switchMap output as a source. Error paths also set
     * its value directly.
     */
    private val loginLiveData = MediatorLiveData<Resource<String>>()
    /**
     * Read-only view of the same object, so only this class can post results.
     */
    val loginState = loginLiveData as LiveData<Resource<String>>
    /**
     * Only the password login sets this. While it is empty, initUserEvvolor uses the email as the
     * user id.
     */
    private var userName = ""
    /**
     * Compared against the response "message" and also returned as the success data, so observers
     * can tell the OTP step from a full login.
     */
    val LOGIN_REQUIRES_OTP = "LOGIN_REQUIRES_OTP"

    /**
     * Shared by all request types. Success bodies feed the switchMap pipeline, and error bodies
     * and transport failures become error Resources on loginLiveData.
     */
    private val mLoginCallback = object : GeneralCallback<JSONObject>() {
        override fun onResponse(loginResponse: JSONObject) {
            if (!loginResponse.has("error")) {
                try {
                    // setValue on LiveData throws off the main thread. Any exception from the
                    // value change or the switchMap it triggers lands in the catch and becomes a
                    // failure.
                    loginResponseLiveDate.value = loginResponse
                } catch (e: Exception) {
                    e.printStackTrace()
                    failure(e.localizedMessage)
                }
            } else {

                Logger.e(TAG, "error")
                // Errors carrying "evvolor_error" are mapped for the client. Any other error text
                // goes through failure, which tries to parse it as JSON.
                if (loginResponse.has("evvolor_error")) {
                    Logger.i(TAG, "fun: onResponse, error from server")
                    loginLiveData.value = ErrorResponseResource().responseToClient(loginResponse)
                } else {
                    Logger.e(TAG, "not-evvolor-error")
                    failure(loginResponse.optString("error"))
                }
            }
        }

        override fun onNullResponse() {
            super.onNullResponse()
            Logger.e(TAG, "nullResponse")
            Logger.e(TAG, "fun: onNullResponse, responseGeneralError")
            // This path ignores the onFailed latch, so a null body always posts a general error.
            loginLiveData.value = ErrorResponseResource().responseGeneralError()
        }

        override fun failure(errorData: String?) {
            if (onFailed) {
                return
            }

            // Null, empty or unparsable error text is reported as no internet. Parsed JSON without
            // "evvolor_error" becomes a general error.
            if (!errorData.isNullOrEmpty()) {
                try {
                    val error = JSONObject(errorData)
                    if (error.has("evvolor_error")) {
                        Logger.i(TAG, "fun: failure, error from server")
                        loginLiveData.value = ErrorResponseResource().responseToClient(error)
                    } else {

                        Logger.e(TAG,"fun: failure, responseGeneralError")
                        loginLiveData.value = ErrorResponseResource().responseGeneralError()
                    }
                } catch (e: JSONException) {
                    Logger.i(TAG, "fun: failure, jsonparse exception")
                    loginLiveData.value = ErrorResponseResource().responseNoInternet()
                }
            } else {
                Logger.i(TAG, "fun: failure, responseNoInternet")
                loginLiveData.value = ErrorResponseResource().responseNoInternet()
            }

            // Set only after an error has been posted. Every entry point clears it before sending
            // its request.
            onFailed = true
        }
    }

    /**
     * Holds the last successful raw response. init reads it back to build the success string.
     */
    private val loginResponseLiveDate = MutableLiveData<JSONObject>()
    /**
     * Every new response switches to a fresh source: the OTP LiveData when OTP is required,
     * otherwise whatever the listeners manager returns.
     */
    private val loginListeners = Transformations.switchMap(loginResponseLiveDate) { loginResponse ->
        Log.i("LogIn", "success")

        InvitedUserHandler.handle(loginResponse)
        val resLogin = loginResponse.let {
            var loginResponse = loginResponse

            // SSO responses wrap the profile in "login_info". A non-empty token at the top level
            // is saved to shared preferences, and the inner object is used for every later step.
            if (loginResponse.has("login_info")) {
                val sso_access_token = loginResponse.optStringNotEmpty("sso_access_token")
                sso_access_token?.let {
                    Core.getInstance().sharedPreferences.edit().putString("login_sso_access_token", it).apply()
                }
                loginResponse = loginResponse.getJSONObject("login_info")
            }

            // When OTP is required, the full profile is not read, listeners do not run and the
            // dictionary is left unchanged.
            val otpData = handleRequireOTP(loginResponse)
            if (otpData != null) {
                otpData
            } else {
                val evvolor = initUserEvvolor(loginResponse)

                val listeners = LoginListenersManager.getInstance().handle(loginResponse)
                // This must follow initUserEvvolor, because it reads the languageForUser and
                // gender set there.
                initDictionary(evvolor)
                listeners
            }
        }
        resLogin
    }

    init {
        loginState as MediatorLiveData
        // A success with null data is replaced by a success carrying the raw response text. For
        // example, if the listeners emit success(null), loginState receives success of the full
        // JSON string from loginResponseLiveDate, including any login_info wrapper. Any other
        // emission is forwarded unchanged.
        loginState.addSource(loginListeners) { success ->
            if (success.status == Status.SUCCESS && success.data == null) {
                loginLiveData.value = Resource.success(loginResponseLiveDate.value.toString())
            } else {
                loginLiveData.value = success
            }
        }
    }

    /**
     * Returns non-null only when "message" equals LOGIN_REQUIRES_OTP and a "user" object is
     * present. In that case it stores the email, split phone and id, saves the cache and returns
     * LiveData already holding success(LOGIN_REQUIRES_OTP). A matching message without "user"
     * falls through to the normal login path.
     */
    private fun handleRequireOTP(loginResponseJson: JSONObject): MutableLiveData<Resource<String>>? {
        val message = loginResponseJson.optStringNotEmpty("message")
        if (message != null && message == LOGIN_REQUIRES_OTP) {
            loginResponseJson.optJSONObject("user")?.let { userJson ->
                val userEvvolor = UserEvvolor.getInstance()
                userEvvolor.email = userJson.getString("email")
                // The pair's first element is stored as the country part and its second as the
                // national number.
                val phoneCountryAndNational = Utils.getPhoneCountryAndNational((userJson.getString("phone")))
                userEvvolor.countryPhoneUser = phoneCountryAndNational.first
                userEvvolor.phoneUser = phoneCountryAndNational.second
                userEvvolor.userId = userJson.getString("id")
                UserEvvolor.saveToCache()
                val responseLiveDate = MutableLiveData<Resource<String>>()
                responseLiveDate.value = Resource.success(LOGIN_REQUIRES_OTP)
                return responseLiveDate
            }
        }
        return null
    }

    /**
     * Copies the profile into the user singleton and saves it. getString and getInt throw
     * JSONException on any missing key. Only gender (0) and initial_weight (0f) tolerate absence,
     * and weight and height fall back to 0f when not numeric.
     */
    private fun initUserEvvolor(loginResponseJson: JSONObject): UserEvvolor {
        val userEvvolor = UserEvvolor.getInstance()
        userEvvolor.email = loginResponseJson.getString("email")
        val phoneCountryAndNational = Utils.getPhoneCountryAndNational((loginResponseJson.getString("phone")))
        userEvvolor.countryPhoneUser = phoneCountryAndNational.first
        userEvvolor.phoneUser = phoneCountryAndNational.second
        userEvvolor.userId = loginResponseJson.getString("id")
        userEvvolor.fNameUser = loginResponseJson.getString("first_name")
        userEvvolor.lNameUser = loginResponseJson.getString("last_name")
        // userName keeps its value across calls on this ViewModel, so a later SSO, external or
        // token login still uses the name from an earlier password login.
        userEvvolor.id = if (userName.isEmpty()) userEvvolor.email else userName
        userEvvolor.birthDateUser = loginResponseJson.getString("birth_date")
        userEvvolor.token = loginResponseJson.getString("access_token")
        userEvvolor.dateRegisDate = loginResponseJson.getString("registration_date")
        userEvvolor.token_expiration = loginResponseJson.getString("token_expiration")
        userEvvolor.pd_score = loginResponseJson.getInt("pd_score")
        userEvvolor.iso_start_date = loginResponseJson.getInt("iso_fdow")
        // Both fields come from the same "iso_fdow" value.
        userEvvolor.countryZoneForStartWeek = loginResponseJson.getInt("iso_fdow")
        userEvvolor.default_presentaion = loginResponseJson.getString("default_presentation")

        // A bmi string longer than four characters, such as "25.37", is parsed and stored as
        // 1000.1f if it is not numeric. A shorter one, such as "25.4", is parsed and throws if it
        // is not numeric.
        if (loginResponseJson.getString("bmi").length > 4)
            userEvvolor.bmi = loginResponseJson.getString("bmi").toFloatOrNull() ?: 1000.1f
        else
            userEvvolor.bmi = loginResponseJson.getString("bmi").toFloat()

        userEvvolor.weightUser = loginResponseJson.getString("weight").toFloatOrNull() ?: 0f
        userEvvolor.heightUser = loginResponseJson.getString("height").toFloatOrNull() ?: 0f
        userEvvolor.lates_sync_date = loginResponseJson.getString("latest_sync_date")
        // lastSyncDate keeps the raw server string. lates_sync_date is rewritten in server format
        // below, and that formatted value is copied to lastSavedFilteredSegments.
        userEvvolor.lastSyncDate = loginResponseJson.getString("latest_sync_date")
        userEvvolor.gender = loginResponseJson.optInt("gender")
        userEvvolor.unitsForUser = loginResponseJson.getInt("unit_type_id")
        userEvvolor.languageForUser = loginResponseJson.getInt("localization")
        userEvvolor.isNew = loginResponseJson.getInt("is_new")
        userEvvolor.initialWeight = loginResponseJson.optString("initial_weight").toFloatOrNull() ?: 0f
        userEvvolor.isQA = loginResponseJson.getInt("qa") == 1
        userEvvolor.accessCode = loginResponseJson.getString("acc_code")
        userEvvolor.lates_sync_date = Utils.dateFormatterServer.format(Utils.convertStringToDateRegist(userEvvolor.lates_sync_date))
        userEvvolor.lastSavedFilteredSegments = userEvvolor.lates_sync_date
        // Saved only after every field is set, so a throw partway through skips the save.
        UserEvvolor.saveToCache()
        return userEvvolor
    }

    /**
     * value is sent as required_data only when it is non-null.
     */
    fun ssoLogin(url: String, code: String, redirect: String, value: String? = null) {
        Log.d("SSOLoginFlowManager", "start")
        val ssoLoginRequest = SSOLoginRequest(url, code, redirect, value)
        ssoLoginRequest.a = 1
        val isOnline = Utils.isNetworkAvailable(Core.getInstance().context)
        if (isOnline) {
            // Loading is posted before the request goes out, so observers see it before any
            // result.
            loginLiveData.value = Resource.loading(null)
            onFailed = false
            ssoLoginRequest.enqueue(mLoginCallback)
        } else {
            Logger.i(TAG,"fun: ssologin, responseNoInternet")
            loginLiveData.value = ErrorResponseResource().responseNoInternet()
        }
    }

    /**
     * userName is recorded before the request so initUserEvvolor can use it as the id. isForced
     * chooses forceLogin over login on MappingServerManager.
     */
    fun login(user: String, password: String, isForced: Boolean = false ) {
        Log.d("LoginFlowManager", "start")
        this.userName = user
        val loginRequest = LoginRequest(user, password)
        loginRequest.a = 1
        val isOnline = Utils.isNetworkAvailable(Core.getInstance().context)
        if (isOnline) {
            loginLiveData.value = Resource.loading(null)
            onFailed = false
            if(isForced){
                MappingServerManager(loginRequest, mLoginCallback).forceLogin()
            }else{
                MappingServerManager(loginRequest, mLoginCallback).login(user)
            }
        } else {
            Logger.i(TAG,"fun: login, responseNoInternet")
            loginLiveData.value = ErrorResponseResource().responseNoInternet()
        }
    }

    /**
     * Unlike the other flows, no extra numeric field is set on this request.
     */
    fun externalLogin(user: String, password: String, customUrl: String) {
        Log.d("externalLoginManager", "start")
        val externalLoginRequest = ExternalLoginRequest(user, password, customUrl)
        val isOnline = Utils.isNetworkAvailable(Core.getInstance().context)
        if (isOnline) {
            loginLiveData.value = Resource.loading(null)
            onFailed = false
            externalLoginRequest.enqueue(mLoginCallback)
        } else {
            Logger.i(TAG,"fun: externalLoginManager, responseNoInternet")
            loginLiveData.value = ErrorResponseResource().responseNoInternet()
        }
    }

    /**
     * The token is stored on the singleton before the request is built. The request body itself
     * carries no credentials.
     */
    fun login(accessToken: String) {
        Logger.i(TAG,"login: start")
        UserEvvolor.getInstance().token = accessToken
        val loginRequest = PasswordlessLoginRequest()
        loginRequest.a = 1
        val isOnline = Utils.isNetworkAvailable(Core.getInstance().context)
        if (isOnline) {
            loginLiveData.value = Resource.loading(null)
            onFailed = false
            loginRequest.enqueue(mLoginCallback)
        } else {
            Logger.i(TAG,"login: responseNoInternet")
            loginLiveData.value = ErrorResponseResource().responseNoInternet()
        }
    }
}
