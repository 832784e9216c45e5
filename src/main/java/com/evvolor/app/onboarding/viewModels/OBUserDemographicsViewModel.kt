/*
 * Sends the current user's birthday and gender, read from the UserEvvolor singleton, as a profile
 * change request. The result comes back through a LiveData.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.ChangeProfileRequest
import com.evvolor.app.util.getServerPhone
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import org.json.JSONObject

class OBUserDemographicsViewModel: BaseRegistrationViewModel() {
    override fun sendDataToServer(): LiveData<Resource<String>> {
        val resultLD = MutableLiveData<Resource<String>>()

        val user = UserEvvolor.getInstance()
        val birthday = user.birthDateUser
        val gender = user.gender
        val phoneNumber = user.getServerPhone()
        // Only the birth date and gender are passed. The request's result reaches resultLD through
        // SendDataCallbackWithResult.
        val request: ApiRequest<JSONObject> = ChangeProfileRequest(birthDate = birthday, gender = gender)
        request.enqueue(RenewTokenCallback(SendDataCallbackWithResult(resultLD), request))

        return resultLD
    }

}
