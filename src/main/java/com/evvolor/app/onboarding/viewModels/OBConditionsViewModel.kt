/*
 * Sends the health conditions chosen on two onboarding screens to the server and, on reply, saves
 * the same list in the health profile. sendDataToServer must run before handleResponse on the same
 * instance, since fullList is only filled there.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.EditHealthConditionsRequest
import com.evvolor.app.healthProfile.HealthProfileFeatures
import com.evvolor.app.onboarding.fragments.OBConditionsListFragment
import com.evvolor.app.onboarding.fragments.OBDiabetesConditionListFragment
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource

class OBConditionsViewModel: BaseRegistrationViewModel() {

    /**
     * Empty until sendDataToServer runs.
     */
    private var fullList: List<Int> = listOf()
    override fun sendDataToServer(): LiveData<Resource<String>> {

        val status = MutableLiveData<Resource<String>>()
        val diabetesChoice = getScreenListSingleChoice(OBDiabetesConditionListFragment::class.java.simpleName) ?: -1
        val extraConditionsList = getScreenListMultipleChoice(OBConditionsListFragment::class.java.simpleName)?.toList() ?: listOf()
        // The diabetes choice is always appended, as -1 when unanswered: conditions [3,5] with no
        // diabetes answer give [3,5,-1].
        fullList = extraConditionsList+diabetesChoice
        val request = EditHealthConditionsRequest(fullList)
        request.enqueue(RenewTokenCallback(SendDataCallbackWithResult(status),request))
        return status
    }

    override fun handleResponse(response: String?) {
        super.handleResponse(response)
        HealthProfileFeatures.updateSavedConditions(fullList)
    }
}
