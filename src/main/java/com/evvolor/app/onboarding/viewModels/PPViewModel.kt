/*
 * Sends a TTPosVersionRequest with no arguments and returns a LiveData that receives its result.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.TTPosVersionRequest
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import org.json.JSONObject

class PPViewModel : BaseRegistrationViewModel() {
    override fun sendDataToServer(): LiveData<Resource<String>> {
        val resultLD = MutableLiveData<Resource<String>>()
        val request: ApiRequest<JSONObject> = TTPosVersionRequest()
        // Unlike the other onboarding view models, this one also passes the request itself to
        // SendDataCallbackWithResult.
        request.enqueue(
            RenewTokenCallback(
                SendDataCallbackWithResult(resultLD, request),
                request
            )
        )
        return resultLD
    }
}
