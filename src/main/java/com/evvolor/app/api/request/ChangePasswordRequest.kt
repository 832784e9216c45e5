/*
 * Posts the current and new password to user/change-user-password as the old_password and
 * new_password pairs, passed through the inherited requestBody helper.
 */
package com.evvolor.app.api.request

import android.util.Pair
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class ChangePasswordRequest(private val currentPassword: String, private val newPassword: String) : ApiRequest<JSONObject>() {
    /**
     * Builds a fresh call from the stored constructor values each time it is invoked.
     */
    override fun getCall(): Call<JSONObject> =
            ApiManager.getInstance().get(BaseApi::class.java).post(
                    "user/change-user-password",
                    requestBody(
                            Pair.create("old_password", currentPassword),
                            Pair.create("new_password", newPassword)
                    )
            )
}
