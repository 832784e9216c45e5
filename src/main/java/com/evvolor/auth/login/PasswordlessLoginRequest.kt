/*
 * Builds the access-token login call, a POST to "/auth/login/" followed by the app type. The body
 * carries the app version, an optional numeric field and the device time zone offset and zone id.
 * enqueue wraps the caller's callback in CallbackWithRetry before handing it to the base request.
 */
package com.evvolor.auth.login

import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.callbacks.CallbackWithRetry
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.core.utils.Utils
import java.util.TimeZone
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

internal class PasswordlessLoginRequest : ApiRequest<JSONObject>() {
    var a: Int = 0


    override fun getCall(): Call<JSONObject> {
        val body = JSONObject()
        body.put("app_version", BuildConfigExt.APP_VERSION())

        // The field is sent only when it is non-zero. LoginViewModel sets it to 1.
        if (a != 0) {
            body.put("a", a)
        }

        val currentTimeZone = Utils.getCurrentTimeZoneOffset()
        body.put("time_zone", currentTimeZone)
        body.put("time_zone_location", TimeZone.getDefault().id)
        return ApiManager.getInstance().get(BaseApi::class.java).post("/auth/login/" + Core.getInstance().appType, createRequestBody(body))
    }

    override fun enqueue(callback: Callback<JSONObject>) {
        super.enqueue(CallbackWithRetry(callback))
    }
}
