/*
 * Gathers the sensor answers from five onboarding screens, including a start date, and sends them
 * in one request whose callback fills the returned LiveData. It inherits the base class's no-op
 * reply handler.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.onboarding.MedicationCgmRequest
import com.evvolor.app.onboarding.fragments.OBCurrentSensorListFragment
import com.evvolor.app.onboarding.fragments.OBPreviousSensorDurationListFragment
import com.evvolor.app.onboarding.fragments.OBPreviousSensorListFragment
import com.evvolor.app.onboarding.fragments.OBSensorDateFragment
import com.evvolor.app.onboarding.fragments.OBSensorSourceListFragment
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.NotEmptyOr

class OBDiabetesViewModel: BaseRegistrationViewModel() {

    override fun sendDataToServer(): LiveData<Resource<String>> {

        val status = MutableLiveData<Resource<String>>()

        // Single-choice answers are null when the screen was unanswered or held only negative
        // entries, and are passed to the request as such.
        val delivery = getScreenListSingleChoice(OBSensorSourceListFragment::class.java.simpleName)
        val type = getScreenListSingleChoice(OBCurrentSensorListFragment::class.java.simpleName)

        val date = getStartDate().NotEmptyOr()

        // Previous sensors keep every stored entry, negatives included, once any entry is 0 or
        // more.
        val previous = getScreenListMultipleChoice(OBPreviousSensorListFragment::class.java.simpleName)?.toList()
        val duration = getScreenListSingleChoice(OBPreviousSensorDurationListFragment::class.java.simpleName)

        val request = MedicationCgmRequest.Set(sourceId = delivery,currentCgmId = type,cgmIds = previous,experienceId = duration,startDate = date)
        request.enqueue(RenewTokenCallback(SendDataCallbackWithResult(status),request))
        return status
    }

    private fun getStartDate(): String{
        // Yields the stored value parsed as JSON, or the empty string when nothing is stored or
        // the JSON is malformed.
        return getScreenChoice(OBSensorDateFragment::class.java.simpleName,"") as String
    }

}
