/*
 * Builds the SSO code-exchange call, a POST to the caller-supplied url. The body carries the
 * access code, redirect url, optional required data, app type and device time zone. enqueue wraps
 * the caller's callback in CallbackWithRetry before handing it to the base request.
 */
package com.evvolor.auth.login

import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.callbacks.CallbackWithRetry
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.Utils
import java.util.TimeZone
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

internal class SSOLoginRequest(private val url: String, private val code: String, private val redirect: String, private val requiredData: String?) : ApiRequest<JSONObject>() {
    companion object

    var a: Int = 0


    override fun getCall(): Call<JSONObject> {
        val body = JSONObject()

        body.put("sso_access_code", code)
        body.put("redirect_url", redirect)

        // Omitted from the body when null, rather than sent as a null value.
        requiredData?.let { body.put("required_data", it) }

        body.put("app_type",  Core.getInstance().appType)

        val currentTimeZone = Utils.getCurrentTimeZoneOffset()
        body.put("time_zone", currentTimeZone)
        body.put("time_zone_location", TimeZone.getDefault().id)
        return ApiManager.getInstance().get(BaseApi::class.java).post(url, createRequestBody(body))
    }

    override fun enqueue(callback: Callback<JSONObject>) {
        super.enqueue(CallbackWithRetry(callback))
    }
}
