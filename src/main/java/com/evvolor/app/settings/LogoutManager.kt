package com.evvolor.app.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.app.util.managers.ClearDataManager
import com.evvolor.auth.logout.LogoutRequest
import com.evvolor.core.SDKsLink
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.util.ErrorResponseResource
import com.evvolor.core.aws.AmazonLog
import com.evvolor.core.resource.Resource
import com.evvolor.logger.Logger
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Signs the user out: tells the server (/auth/logout), then clears the user's data. Observers of
 * signOutStatus take the user to the welcome screen on SUCCESS.
 */
class LogoutManager : ViewModel() {
    private val status = MutableLiveData<Resource<String>>()
    val signOutStatus: LiveData<Resource<String>> = status

    private var reason = ""
    private var removeCgm: Boolean? = null
    private var isForced = false
    private var showErrorDialog = true

    /**
     * A forced sign-out, or one without an error dialog, clears the user's data even when the
     * server call fails.
     */
    @JvmOverloads
    fun signOut(reason: String, removeCgm: Boolean? = null, isForced: Boolean = false, showErrorDialog: Boolean = true) {
        Logger.d(TAG, "signOut: $reason")
        this.reason = reason
        this.removeCgm = removeCgm
        this.isForced = isForced
        this.showErrorDialog = showErrorDialog
        status.postValue(Resource.loading(reason))
        logoutInner(true)
    }

    /**
     * The session has already ended on the server: the logs are sent, then the data is cleared.
     */
    fun forceLogout() {
        Logger.d(TAG, "forceLogout")
        status.postValue(Resource.loading("FORCE_LOGOUT"))
        AmazonLog.sendLog(SendLogResultCallback(this))
    }

    /**
     * With callServer the logout request goes first, and the data is cleared once it succeeds.
     */
    fun logoutInner(callServer: Boolean) {
        if (!callServer) {
            clearData()
            return
        }
        val user = UserEvvolor.getInstance()
        val request = LogoutRequest(reason, removeCgm, user.id ?: "", user.token ?: "")
        request.enqueue(RenewTokenCallback(object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject) =
                if (response.has("error")) failed(ErrorResponseResource().responseToClient(response)) else clearData()

            override fun onNullResponse() = failed(ErrorResponseResource().responseNoInternet())

            override fun failure(message: String?) = failed(ErrorResponseResource().responseNoInternet())
        }, request))
    }

    private fun failed(error: Resource<String>) {
        if (isForced || !showErrorDialog) clearData() else status.postValue(error)
    }

    private fun clearData() {
        Completable.fromAction { ClearDataManager.clearAllUserData() }
            .subscribeOn(Schedulers.io())
            .subscribe({ status.postValue(Resource.success(reason)) }, { status.postValue(Resource.error(it.toString())) })
    }

    fun registerForceLogoutByInvalidSession() {
        SDKsLink.getInstance().addSdkLink(ForceLogoutSessionCallback(this))
    }

    companion object {
        private const val TAG = "LogoutManager"

        @JvmStatic
        fun registerForceLogoutByInvalidSession(logoutManager: LogoutManager) =
            logoutManager.registerForceLogoutByInvalidSession()
    }
}
