/*
 * Builds a POST to the auth/key/firebase endpoint through the shared BaseApi, carrying the current
 * user's id under identity_number, and types the reply as a raw JSONObject.
 */
package com.evvolor.app.firebase.auth.api

import android.util.Pair
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class FirebaseAuthRequest : ApiRequest<JSONObject>() {
    override fun getCall(): Call<JSONObject> {
        return ApiManager
            .getInstance()[BaseApi::class.java]
            .post(
                "auth/key/firebase",
                requestBody(
                    Pair(
                        "identity_number",
                        UserEvvolor.getInstance().id
                    )
                )
            )
    }
}
