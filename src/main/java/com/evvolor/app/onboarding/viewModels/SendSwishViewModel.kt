/*
 * Sends the user's chosen swish, read from shared preferences under "KEY_SELECTED_SWISH", either
 * as a physical activity plan or as a meal goal. The target follows the domain passed to
 * setDomain. Until setDomain is called the domain stays None, and the choice falls to
 * DomainOptions.isMeals(). sendDataToServer wraps a new LiveData in a SendDataCallbackWithResult
 * and delegates to sendSwish.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.onboarding.PhysicalActivityPlanRequest
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource
import com.evvolor.mealslibrary.api.MealGoalRequest
import org.json.JSONObject

class SendSwishViewModel : BaseRegistrationViewModel() {
    //region Variables
    private var domain = DomainOptions.None
    //endregion

    //region Setters
    fun setDomain(domain: DomainOptions) {
        this.domain = domain
    }
    //endregion

    //region Override methods
    override fun sendDataToServer(): LiveData<Resource<String>> {
        val liveDataResult = MutableLiveData<Resource<String>>()
        sendSwish(SendDataCallbackWithResult(liveDataResult))
        return liveDataResult
    }
    //endregion

    //region Requests
    fun sendSwish(liveDataResult: GeneralCallback<JSONObject>) {
        val selectedSwish = Core.getInstance().sharedPreferences.getString("KEY_SELECTED_SWISH", "")!!
        // The when is an expression, so each branch yields a request object that run then
        // enqueues. Both request types therefore need an enqueue that accepts a
        // RenewTokenCallback.
        when (domain) {
            DomainOptions.Unsure, DomainOptions.Activity -> {
                PhysicalActivityPlanRequest(selectedSwish)
            }
            DomainOptions.Meals -> {
                MealGoalRequest.Set(selectedSwish)
            }
            else -> {
                if (DomainOptions.isMeals()) {
                    MealGoalRequest.Set(selectedSwish)
                } else {
                    PhysicalActivityPlanRequest(selectedSwish)
                }
            }
        }
            .run {
                enqueue(RenewTokenCallback(liveDataResult, this))
            }
    }
    //endregion
}
