/*
 * Sends the user's wearables-enabled setting to the health-profile endpoint. postIsEnable stores
 * the value in a companion field and enqueues a ChangeWearableRequest wrapped in SaveCallback,
 * RenewTokenCallback and EmptyCallback.
 */
package com.evvolor.app.api.request

import android.util.Pair
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class WearableApi {

    companion object {
        private var isEnabled = false

        /**
         * request for wearable
         *
         * post change wearable enable
         */
        fun postIsEnable(value: Boolean) {
            isEnabled = value
            val request = ChangeWearableRequest()
            request.enqueue(SaveCallback(RenewTokenCallback(EmptyCallback(), request), request))
        }
    }

    /**
     * call api for change wearable enable or disable
     */
    class ChangeWearableRequest: ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            // isEnabled is read when the call is built, not when the request was created. A later
            // postIsEnable before that point therefore changes what an earlier request sends.
            return ApiManager.getInstance().get(BaseApi::class.java).post("medication/health-profile/store", requestBody(Pair.create("is_wearables_enabled", isEnabled)))
        }
    }
}
