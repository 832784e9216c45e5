/*
 * Drives the forgot-password screens: each step sets its own LiveData to loading, runs a server
 * call, then posts either success with the raw response JSON as a string or an error resource.
 * Sending and resending a passcode share buildPassCodeRequest and go through MappingServerManager,
 * while confirming and resetting enqueue their ForgotPassword request directly. sendPasscode must
 * run before resendPasscode, because the resend reuses the phone or email and type stored by the
 * first send. A successful reset keeps the identity number and new password in loginUserData for
 * callers to read.
 */
package com.evvolor.auth.resetPassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.auth.MappingServerManager
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.util.ErrorResponseResource
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import org.json.JSONObject

class ResetPasswordViewModel : ViewModel() {

    companion object {
        private const val TAG = "ResetPasswordViewModel"
    }

    /**
     * Each step has a private mutable source and a read-only LiveData view, so only this class can
     * post states.
     */
    private val sendPasscodeLiveData = MediatorLiveData<Resource<String>>()
    val sendPasscodeState: LiveData<Resource<String>> = sendPasscodeLiveData

    private val resendPasscodeLiveData = MediatorLiveData<Resource<String>>()
    val resendPasscodeState: LiveData<Resource<String>> = resendPasscodeLiveData

    private val confirmPasscodeLiveData = MediatorLiveData<Resource<String>>()
    val confirmPasscodeState: LiveData<Resource<String>> = confirmPasscodeLiveData

    private val resetPasswordLiveData = MediatorLiveData<Resource<String>>()
    val resetPasswordState: LiveData<Resource<String>> = resetPasswordLiveData

    /**
     * Holds (data, type) from the latest sendPasscode. Before any send it is two empty strings,
     * which resendPasscode would pass on as an empty email because the type is not "PHONE".
     */
    private var sendPasscodeData: Pair<String, String> = Pair("", "")

    var loginUserData: LoginUserData = LoginUserData("", "")
        private set

    /**
     * With no network it posts the no-internet error and returns without ever setting loading.
     * Only the exact string "PHONE" selects the phone path; any other type, including lowercase
     * "phone", is sent as email.
     */
    private fun buildPassCodeRequest(listener: MediatorLiveData<Resource<String>>, data: String, type: String) {
        if (!Utils.isNetworkAvailable(Core.instance.context)) {
            Logger.i(TAG, "fun: sendPasscode, responseNoInternet")
            listener.value = ErrorResponseResource().responseNoInternet()
            return
        }

        val requestPasscode = ForgotPassword.RequestPasscode().apply {
            if (type == "PHONE") setPhone(data) else setEmail(data)
        }

        listener.value = Resource.loading(null)
        MappingServerManager(requestPasscode, object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject?) {
                // A "evvolor_error" key marks a server-side failure even though it arrives in
                // onResponse. A null response throws on the non-null assertion.
                if (response!!.has("evvolor_error")) {
                    Logger.i(TAG, "resendPasscode Failed")
                    Logger.i(TAG, "fun: onResponse, error from server")
                    listener.value = ErrorResponseResource().responseToClient(response)
                } else {
                    listener.value = Resource.success(response.toString())
                }
            }

            // Any transport failure is reported as no internet, whatever failureMessage says.
            override fun failure(failureMessage: String?) {
                Logger.i(TAG, "fun: sendPasscode, responseNoInternet")
                listener.value = ErrorResponseResource().responseNoInternet()
            }

        }).apply { if (type == "PHONE") requestPasscodePhone(data) else requestPasscodeEmail(data)}
    }

    fun sendPasscode(data: String, type: String) {
        // Stored before the request so a later resendPasscode targets the same address, even if
        // this send fails.
        sendPasscodeData = Pair(data, type)
        buildPassCodeRequest(sendPasscodeLiveData, data, type)
    }

    fun resendPasscode() {
        // Posts to its own LiveData, so a resend's states never overwrite those of the first send.
        buildPassCodeRequest(resendPasscodeLiveData, sendPasscodeData.first, sendPasscodeData.second)
    }

    fun confirmPasscode(passcode: String, userId: Int) {
        val confirmPasscode = ForgotPassword.ConfirmPasscode(userId, passcode)
        confirmPasscodeLiveData.value = Resource.loading(null)
        // No network check runs here, unlike the passcode send, so loading is set even when
        // offline.
        confirmPasscode.enqueue(object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject?) {
                if (response!!.has("evvolor_error")) {
                    Logger.i(TAG, "confirmPasscode Failed")
                    Logger.i(TAG, "fun: confirmPasscode, error from server")
                    confirmPasscodeLiveData.value = ErrorResponseResource().responseToClient(response)
                } else {
                    confirmPasscodeLiveData.value = Resource.success(response.toString())
                }
            }

            override fun failure(failure: String?) {
                Logger.i(TAG, "fun: failure, responseNoInternet")
                confirmPasscodeLiveData.value = ErrorResponseResource().responseNoInternet()
            }
        })
    }

    fun resetPassword(userId: Int, passcode: String, password: String) {
        val resetPassword = ForgotPassword.ResetPassword(userId, passcode, password)
        resetPasswordLiveData.value = Resource.loading(null)
        resetPassword.enqueue(object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject?) {
                if (response!!.has("evvolor_error")) {
                    Logger.i(TAG, "resetPassword Failed")
                    Logger.i(TAG, "fun: resetPassword, error from server")
                    resetPasswordLiveData.value = ErrorResponseResource().responseToClient(response)
                } else {
                    // getString throws JSONException if the success response lacks
                    // identity_number. The password stored is the one the user just submitted, not
                    // one read from the response.
                    loginUserData = LoginUserData(
                        response.getString("identity_number"),
                        password
                    )
                    resetPasswordLiveData.value = Resource.success(response.toString())
                }
            }

            override fun failure(failure: String?) {
                Logger.i(TAG, "fun: failure, responseNoInternet")
                resetPasswordLiveData.value = ErrorResponseResource().responseNoInternet()
            }
        })

    }
}
