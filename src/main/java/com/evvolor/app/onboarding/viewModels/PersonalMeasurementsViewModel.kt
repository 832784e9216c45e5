/*
 * Sends the user's stored height and weight from UserEvvolor as a personal measurements request.
 * The result arrives in the returned LiveData.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.onboarding.PersonalMeasurementsRequest
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import org.json.JSONObject

class PersonalMeasurementsViewModel : BaseRegistrationViewModel() {
    override fun sendDataToServer(): LiveData<Resource<String>> {
        val resultLD = MutableLiveData<Resource<String>>()
        val height : Float = UserEvvolor.getInstance().heightUser
        val weight : Float = UserEvvolor.getInstance().weightUser
        // Both values are sent as Float text, so a weight of 72.5f goes out as "72.5".
        val request: ApiRequest<JSONObject> = PersonalMeasurementsRequest(height.toString(), weight.toString())
        request.enqueue(RenewTokenCallback(SendDataCallbackWithResult(resultLD), request))
        return resultLD
    }

}
