/*
 * Refreshes the session token with a blocking LoginRequest and copies id, token and expiry into
 * the user cache. A companion lock and timestamp, shared by all instances, allow at most one real
 * request per ten seconds after a success. reLoginAsync runs reLogin on the io scheduler and
 * reports its Boolean result on the main thread.
 */
package com.evvolor.auth.login

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.CallNullPointerException
import com.evvolor.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class ReLoginRequestManager {
    companion object {
        private val mutex = Any()

        /**
         * Updated only after a successful login, so failed attempts never start the ten-second
         * window.
         */
        private var lastLogin: Long = 0L
    }

    fun reLoginAsync(callback: Callback) {
        Observable.just("")
                .map {
                    val reloginExecuted = reLogin()
                    reloginExecuted
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    callback.onLogin(it)
                }
    }

    fun reLogin(): Boolean {
        Logger.d("ReLoginRequestManager", "reLogin()")

        var ok = true

        synchronized(mutex) {
            val now = System.currentTimeMillis()
            // Inside the window the call returns true without sending a request. For example, a
            // success at t followed by a call at t+4000 ms is skipped, while a call at t+10001 ms
            // sends a new request.
            if (now - lastLogin > 10 * 1000) {
                Logger.d("ReLoginRequestManager", "perform reLogin()")
                try {
                    val call = LoginRequest().execute()
                    val response: JSONObject? = call.body()
                    // A null body or an "error" key is logged and reported as false.
                    if (response == null || response.has("error")) {
                        ok = handleException(Exception("Failed to login: ${response}"))
                    } else {
                        val userEvvolor = UserEvvolor.getInstance()

                        userEvvolor.userId = response.optString("id")
                        userEvvolor.token = response.optString("access_token")
                        userEvvolor.token_expiration = response.optString("token_expiration")
                        UserEvvolor.saveToCache()
                        lastLogin = now
                    }
                } catch (e: IOException) {
                    ok = handleException(e)
                } catch (e: JSONException) {
                    ok = handleException(e)
                } catch (e: CallNullPointerException) {
                    ok = handleException(e)
                }
            }
        }

        return ok
    }

    private fun handleException(e: Throwable): Boolean {
        Logger.e("ReLoginRequestManager", "Failed to login", e)
        return false
    }

    interface Callback{
        fun onLogin(success: Boolean)
    }
}
