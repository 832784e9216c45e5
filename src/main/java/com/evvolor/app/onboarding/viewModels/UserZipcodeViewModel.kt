/*
 * Sends the stored user zip code as a profile change, or returns an error result at once when no
 * zip code is stored.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.ChangeProfileRequest
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource

internal class UserZipcodeViewModel : BaseRegistrationViewModel() {
    //region requests
    override fun sendDataToServer(): LiveData<Resource<String>> {
        var liveData: MutableLiveData<Resource<String>> = MutableLiveData<Resource<String>>()
        UserEvvolor.getInstance().zipCode?.let {
            val request = ChangeProfileRequest(zipCode = it)
            request.enqueue(RenewTokenCallback(SendDataCallbackWithResult(liveData), request))
        } ?: run {
            // The variable is replaced, so the returned LiveData already holds the "NO ZIPCODE"
            // error and no request is sent.
            liveData= MutableLiveData(Resource.error("NO ZIPCODE", ""))
        }
        return liveData
    }
    //endregion
}
