/*
 * Holds the state of the login verification flow and shares it between the verification fragments.
 * A fragment registers itself with setCurrentFragment, and UI calls such as validate or
 * displayError are passed on to it. Progress is kept as a Stage in LiveData. The user picks a
 * method with selectMethod, which also moves the stage to MethodInput. Then data must hold the
 * phone number or email before sendPasscode or resendPasscode is called. A passcode, typed in or
 * auto-filled, and setUserID must be in place before confirmPasscode. Each network call reports
 * loading, success or error through its own Resource LiveData.
 */
package com.evvolor.app.presentation.login.verification.model

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.evvolor.app.presentation.login.verification.VerificationLoginFragment
import com.evvolor.auth.verification.Verification
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.util.ErrorResponseResource
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

@StabilityInferred(parameters = 0)
class VerificationViewModel: ViewModel() {
    companion object

    /**
     * While this is null, every forwarding call does nothing, and validate returns false.
     */
    private var currentFragment: VerificationLoginFragment? = null

    @JvmName("updateCurrentFragment") fun setCurrentFragment(currentFragment: VerificationLoginFragment?) {
        this.currentFragment = currentFragment
    }

    enum class Stage {
        SelectMethod, MethodInput, VerificationCode, LoginAction
    }

    val fieldTextContent = MediatorLiveData<Pair<String, String?>>() //Placeholder and hint

    private var method: VerificationMethod? = null

    var data: String = ""



    /**
     * updateRetries decrements before returning, so the first call gives 4 and the fifth gives 0.
     * There is no lower bound, so the caller decides when to stop.
     */
    private var maxRetries: Int = 5

    private var token: String? = null


    fun setAccessToken(token: String) {
        this.token = token
    }

    fun getAccessToken() = this.token

    /**
     * setStage and selectMethod assign value, so they must run on the main thread.
     */
    private val stage = MutableLiveData<Stage>(Stage.SelectMethod)

    private var userID: String = ""

    private var passcode: String? = null

    /**
     * Kept apart from passcode. Only the observer in observeAutoPasscode copies a value from here
     * into passcode.
     */
    private val autoPasscode = MutableLiveData<String>()

    fun setStage(newStage: Stage) {
        this.stage.value = newStage
    }

    fun getStage() = this.stage.value

    fun getSubtitleByMethod(): String {
        return method?.subtitle ?: ""
    }

    fun selectMethod(method: VerificationMethod) {
        this.method = method
        stage.value = Stage.MethodInput
    }

    fun hideError() {
        currentFragment?.hideError()
    }

    fun validate(): Boolean {
        return currentFragment?.validate() ?: false
    }

    fun observeStage(owner: LifecycleOwner, action: (Stage) -> Unit) {
        stage.observe(owner) {
            action(it)
        }
    }

    fun observeAutoPasscode(owner: LifecycleOwner, action: (String) -> Unit) {
        autoPasscode.observe(owner,object : Observer<String?> {
            override fun onChanged(passcode: String?) {
                // Null values are skipped. The code is saved before action runs, so a
                // confirmPasscode call made from action already sees it.
                passcode?.let { it ->
                    savePasscode(it)
                    action(it)
                }
            }
        })
    }

    fun saveData() {
        currentFragment?.let {
            it.saveData()

        }
    }

    fun displayError(message: String? = null) {
        currentFragment?.displayError(message)
    }

    fun updateRetries(): Int {
        return --this.maxRetries
    }

    fun autoPasscode(code: String) {
        autoPasscode.value = code
    }

    fun savePasscode(code: String) {
        this.passcode = code
    }

    fun setUserID(id: String) {
        this.userID = id
    }

    /**
     * Falls back to Email when nothing is selected. buildPassCodeRequest reads method directly,
     * though, so in that case it sends nothing.
     */
    fun getVerificationMethod(): VerificationMethod {
        return method ?:  VerificationMethod.Email
    }

    private fun buildPassCodeRequest(data: MediatorLiveData<Resource<String>>) {
        // With no network, the error is posted without a preceding loading state.
        if (!Utils.isNetworkAvailable(Core.instance.context)) {
            Logger.i("VerificationLoginViewModel", "fun: sendPasscode, responseNoInternet")
            data.value = ErrorResponseResource().responseNoInternet()
            return
        }
        // A null method reaches the else branch. The request is then null, and nothing is posted,
        // not even loading.
        val request =method.let {
            when(it){
                VerificationMethod.Phone -> Verification.RequestOTP(this.data)//number
                VerificationMethod.Email -> Verification.RequestOTP(null,this.data)//email
                else -> null
            }
        }
        request?.let{
            // Loading is posted before the call is enqueued, so observers see loading first and
            // then the result set by the callback.
            data.value = Resource.loading(null)
            it.enqueue(SendDataCallbackWithResult(data))
        }
    }

    private val sendPasscodeLiveData = MediatorLiveData<Resource<String>>()
    fun sendPasscode() {
        buildPassCodeRequest(sendPasscodeLiveData)
    }

    val sendPasscodeState: LiveData<Resource<String>> = sendPasscodeLiveData

    /**
     * Resend shares its builder with send but has a separate LiveData, so a resend result can be
     * told apart from the first send.
     */
    private val resendPasscodeLiveData = MediatorLiveData<Resource<String>>()

    fun resendPasscode() {
        buildPassCodeRequest(resendPasscodeLiveData)
    }

    val resendPasscodeState: LiveData<Resource<String>> = resendPasscodeLiveData

    private val confirmPasscodeLiveData = MediatorLiveData<Resource<String>>()

    fun confirmPasscode() {
        if (!Utils.isNetworkAvailable(Core.instance.context)) {
            confirmPasscodeLiveData.value = ErrorResponseResource().responseNoInternet()
            return
        }
        // Loading is set before the passcode check. A missing passcode therefore shows loading and
        // then a general error.
        confirmPasscodeLiveData.value = Resource.loading(null)
        passcode?.let {
            Verification.ConfirmOTP(userID, it, true)
                .enqueue(SendDataCallbackWithResult(confirmPasscodeLiveData))
        } ?: run { confirmPasscodeLiveData.value = ErrorResponseResource().responseGeneralError() }
    }

    val confirmPasscodeState: LiveData<Resource<String>> = confirmPasscodeLiveData
}
