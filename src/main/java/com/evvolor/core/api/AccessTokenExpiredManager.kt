package com.evvolor.core.api

import com.evvolor.core.SDKsLink
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.request.ApiRequest
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * To manage expired access token process (recall prompt login on hold http call then retry)
 */
class AccessTokenExpiredManager<T> {

    /**
     * To check if body result is token expired or not
     *
     * @param body Body response from http call
     * @param responseCode Response code from Http call
     *
     * @return True if token expired found from response, but False if not
     */
    fun checkExpired(body: T?, responseCode: Int): Boolean {
        // A 403 counts as expired whatever the body holds.
        if (responseCode == 403) return true
        if (body != null) {
            if (body is JSONObject) {
                if (body.has("evvolor_error")) {
                    try {
                        // Only the first evvolor_error entry is read. A missing or empty array is
                        // logged and ends in false.
                        val errorCode = body
                            .getJSONArray("evvolor_error")
                            .getJSONObject(0)
                            .getString("code")
                        return errorCode.toInt() == 7015 || errorCode.toInt() == 7036
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } else if (body is ErrorResponse) {
                val evvolorError = body.evvolorError
                // Checks the same two codes as the JSON branch, read from the first entry.
                val result = evvolorError != null && evvolorError.isNotEmpty() && (evvolorError[0].code == 7015
                        || evvolorError[0].code == 7036)
                if (result) return true
            }
        }
        return false
    }

    /**
     * To perform http call on non-UI thread, and if response is token expired any recall prompt login
     * then retry http call again
     *
     * @param apiRequest Request wrapper to execute call (depending on implementation, subclass handle
     * actual execute, like retrofit or non-retrofit implementation)
     *
     * @return response result
     */
    @Throws(IOException::class, JSONException::class, CallNullPointerException::class)
    fun execute(apiRequest: ApiRequest<T>, isFirstAttempt: Boolean): Response<T> {
        // Pass false once an expired response has already been seen; this skips the first call and
        // goes straight to relogin.
        if (isFirstAttempt) {
            val response: Response<T> = apiRequest.execute()

            if (!checkExpired(response.body(), response.code())) {
                return response
            }
        }

        // Relogin must return Boolean true. Any other result, including null when no handler is
        // registered, ends in the IOException below. The retried response is returned without a
        // second expiry check, so there is at most one relogin per call.
        if (SDKsLink.getInstance().handle("RELOGIN") as? Boolean == true) {
            return apiRequest.execute()
        }

        throw IOException("Token Expired - Failed to login")
    }

    /**
     * To perform http call on UI thread, and if response is token expired any recall prompt login
     * then retry http call again
     *
     * @param call Actual http call, if anything wrong when executing
     * @param delegate Original callback from http result
     * @param apiRequest Request wrapper to execute call (depending on implementation, subclass handle
     * actual execute, like retrofit or non-retrofit implementation)
     *
     */
    fun enqueue(call: Call<T>, delegate: Callback<T>, apiRequest: ApiRequest<T>) {
        // With no RELOGIN_ASYNC handler registered, this gets null at once and the delegate is
        // failed.
        SDKsLink.getInstance().handleAsync("RELOGIN_ASYNC") {
            if (it == true) {
                // The retry goes through RenewTokenCallback. When the request asks for a worker
                // thread, the enqueue runs on the io scheduler.
                if (apiRequest.requestOnWorkerThread()) {
                    Completable.fromAction {
                        apiRequest.enqueue(RenewTokenCallback(delegate, apiRequest))
                    }.subscribeOn(Schedulers.io()).subscribe()

                } else {
                    apiRequest.enqueue(RenewTokenCallback(delegate, apiRequest))
                }
            } else {
                // The failure is reported against the original call.
                delegate.onFailure(
                    call,
                    IllegalArgumentException("Token Expired - Failed to login")
                )
            }
        }
    }
}
