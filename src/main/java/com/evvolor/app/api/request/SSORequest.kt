/*
 * Refreshes the single sign-on token: GetToken posts the default request body and stores the
 * returned sso_access_token in shared preferences.
 */
package com.evvolor.app.api.request

import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.optStringNotEmpty
import org.json.JSONObject
import retrofit2.Call

class SSORequest {
    class GetToken : ApiRequest<JSONObject>() {

        override fun getCall(): Call<JSONObject> {
            return ApiManager.getInstance().get(BaseApi::class.java).post("/vl/refresh-token", requestBody())
        }

        override fun handle(response: JSONObject) {
            // The base handling runs before the token is stored. A null result from
            // optStringNotEmpty removes the stored key.
            super.handle(response)
            val ssoAccess = response.optStringNotEmpty("sso_access_token")
            Core.getInstance().getSharedPreferences().edit().putString("login_sso_access_token", ssoAccess).apply()
        }
    }
}
