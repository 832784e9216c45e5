/*
 * Groups the three calls of the password-reset flow. RequestPasscode asks the server to send a
 * passcode to a phone or email, and ConfirmPasscode checks that passcode for a user id.
 * ResetPassword then sets the new password using the same user id and passcode. Each builds a JSON
 * body in getCall and posts it through BaseApi with the inherited b64Auth value. The classes share
 * no state, and ordering the calls is left to the caller, as the ViewModel does.
 */
package com.evvolor.auth.resetPassword

import android.text.TextUtils
import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.util.Locale

class ForgotPassword {

    class RequestPasscode : ApiRequest<JSONObject>() {
        /**
         * Both targets start null; the setters only fill them in, and either may be left unset.
         */
        private var email: String? = null
        private var phone: String? = null

        fun setPhone(phone: String) {
            this.phone = phone
        }

        fun setEmail(email: String) {
            this.email = email
        }

        @Throws(JSONException::class)
        override fun getCall(): Call<JSONObject?> {
            val jsonObject = JSONObject().apply {
                put("brand_id", Core.instance.appType)
                // Phone wins when both are set. TextUtils.isEmpty treats null and "" alike, so
                // with neither set the body carries only brand_id.
                when {
                    !TextUtils.isEmpty(phone) -> {
                        put("phone", phone)
                    }
                    !TextUtils.isEmpty(email) -> {
                        // Lowercased with Locale.ROOT so the result does not depend on the device
                        // locale.
                        put("email", email?.lowercase(Locale.ROOT))
                    }
                }
            }

            return ApiManager.getInstance().get(BaseApi::class.java)
                .post("auth/v2/request-passcode", b64Auth, createRequestBody(jsonObject))
        }
    }

    class ConfirmPasscode(
        private val userId: Int,
        private val passcode: String
    ) : ApiRequest<JSONObject>() {

        @Throws(JSONException::class)
        override fun getCall(): Call<JSONObject?> {
            val jsonObject = JSONObject().apply {
                put("user_id", userId)
                put("passcode", passcode)
            }
            return ApiManager.getInstance().get(BaseApi::class.java)
                .post("auth/v2/confirm-passcode", b64Auth, createRequestBody(jsonObject))
        }
    }

    class ResetPassword(
        private val userId: Int,
        private val passcode: String,
        private val password: String
    ) : ApiRequest<JSONObject>() {

        @Throws(JSONException::class)
        override fun getCall(): Call<JSONObject?> {
            val jsonObject = JSONObject().apply {
                put("user_id", userId)
                put("passcode", passcode)
                put("password", password)
                put("a", 1)
            }
            return ApiManager.getInstance().get(BaseApi::class.java)
                .post("auth/v2/reset-password", b64Auth, createRequestBody(jsonObject))
        }
    }
}
