/*
 * getCall builds the login body, choosing the credential fields by whether user is null, and posts
 * it through BaseApi to path. Every body also carries the app version and the device time zone
 * twice: once as the offset from Utils and once as the zone id.
 */
package com.evvolor.auth.login

import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.core.utils.Utils
import org.json.JSONObject
import retrofit2.Call
import java.util.TimeZone

/**
 * Password login to "/auth/login/{appType}". Without credentials it logs in again as the stored
 * user, with the stored id and token.
 */
internal open class LoginRequest(private val user: String? = null, private val password: String? = null) : ApiRequest<JSONObject>() {
    var a: Int = 0

    protected open val path: String
        get() = "/auth/login/" + Core.getInstance().appType

    override fun getCall(): Call<JSONObject> {
        val body = JSONObject()
        if (user != null) {
            body.put("user_name", user)
            // A null password is not sent, because org.json's put with a null value removes the
            // key instead of storing null.
            body.put("password", password)
        } else {
            body.put("identity_number", UserEvvolor.getInstance().id)
            body.put("access_token", UserEvvolor.getInstance().token)
        }
        body.put("app_version", BuildConfigExt.APP_VERSION())
        // The "a" field is present only when a is set to a non-zero value.
        if (a != 0) {
            body.put("a", a)
        }
        body.put("time_zone", Utils.getCurrentTimeZoneOffset())
        body.put("time_zone_location", TimeZone.getDefault().id)
        return ApiManager.getInstance().get(BaseApi::class.java).post(path, createRequestBody(body))
    }
}
