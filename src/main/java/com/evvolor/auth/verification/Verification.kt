/*
 * Groups two OTP requests that post to auth v2 endpoints, each passing getB64Auth as an extra
 * argument. RequestOTP asks for a registration passcode by phone, email or both, and sends the app
 * type as brand_id. ConfirmOTP sends the user id and passcode back and can flag an OTP login.
 */
package com.evvolor.auth.verification

import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.callbacks.CallbackWithRetry
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import java.util.Locale

class Verification {

    class RequestOTP (
        val phone: String? = null,
        val email: String? = null
    ) : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {

            return ApiManager.getInstance().get(BaseApi::class.java).post("/auth/v2/request-registration-otp", getB64Auth(), createRequestBody(JSONObject().apply {

                put("brand_id", Core.getInstance().appType)

                // A null contact is left out of the body, so with both null only brand_id is sent.
                if (phone != null) {
                    put("phone", phone)
                }
                if (email != null) {
                    // Locale.ROOT lowercases the email the same way whatever the device locale is,
                    // so the address does not vary with the locale's case rules.
                    put("email", email.toLowerCase(Locale.ROOT))
                }
            }))

        }
    }

    class ConfirmOTP(private val userID: String,
                      private val passcode: String,
                      private val isAuthLogin: Boolean): ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {

            return ApiManager.getInstance().get(BaseApi::class.java).post("/auth/v2/confirm-authentication-otp", getB64Auth(), createRequestBody(JSONObject().apply {
                put("user_id", userID)
                put("passcode", passcode)

                // The key is added only when the flag is true, so a false flag sends no
                // otp_auth_login at all.
                if (isAuthLogin) {
                    put("otp_auth_login", true)
                }
            }))
        }
        /**
         * Only ConfirmOTP wraps its callback in CallbackWithRetry, while RequestOTP keeps the base
         * enqueue.
         */
        override fun enqueue(callback: Callback<JSONObject?>) {
            super.enqueue(CallbackWithRetry(callback))
        }
    }

}
