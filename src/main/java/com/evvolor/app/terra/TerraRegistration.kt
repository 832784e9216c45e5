/*
 * Gets a Terra token from the backend, builds a Terra client with it and reports the outcome
 * through LiveData. The one-argument registerTerra enqueues TerraTokenRequest and passes the
 * reply's token to the two-argument overload, which stores the client in the shared terra field.
 * initTerra runs only after the client constructor's callback reports true. Success is posted
 * three seconds after the client is built, not when the connection finishes.
 */
package com.evvolor.app.terra

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import co.dalnorex.terra.Terra
import co.dalnorex.terra.enums.Connections

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import com.evvolor.logger.Logger

import org.json.JSONObject

@StabilityInferred(parameters = 0)
object TerraRegistration {

    /**
     * Replaced on every registration, and set to null when the user has no id, in which case
     * initTerra does nothing.
     */
    private var terra: Terra? = null

    fun registerTerra(context: Context): LiveData<Resource<Unit>> {

        val liveData = MutableLiveData<Resource<Unit>>()
        // Set at once so observers see loading before the token reply arrives.
        liveData.value = Resource.loading(null)

        val token: ApiRequest<JSONObject> = TerraTokenRequest()
        token.enqueue(RenewTokenCallback(object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject) {

                // A false result here means only that the device runs below Android O.
                if (!registerTerra(context, response.getString("token"))) {
                    liveData.value = Resource.error("VERSION.SDK_INT < Build.VERSION_CODES.O", null)

                } else {
                    // A main-looper Handler keeps the LiveData write on the main thread after the
                    // 3000 ms wait.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        liveData.value = Resource.success(null)
                    }, 3000)
                }
            }

            override fun onNullResponse() {
                super.onNullResponse()
                liveData.value = Resource.error("null response", null)
            }

            override fun failure(message: String?) {
                liveData.value = Resource.error(message ?: "failure", null)
            }
        }, token))

        return liveData
    }

    /**
     * Returns true on Android O and later even when the user id is empty and no client is built.
     */
    fun registerTerra(context: Context, token: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val id = UserEvvolor.getInstance().userId
            val devId = "YOUR_TERRA_DEV_ID"
            // Without a user id the Terra client is dropped
            terra = if (!TextUtils.isEmpty(id)) {
                Terra(devId, context, id, { bool: Boolean ->
                    Logger.d("DALNOREX -CON", bool.toString())
                    if (bool) {
                        initTerra(context, token, id, devId)
                    }
                })
            } else null
            return true
        }
        return false
    }

    private fun initTerra(context: Context, token: String, id: String, devId: String) {
        terra?.initConnection(
            Connections.FREESTYLE_LIBRE,
            token,
            context,
            startIntent = "com.evvolor.app.terra.TerraActivity",
            completion = { })
    }

}
