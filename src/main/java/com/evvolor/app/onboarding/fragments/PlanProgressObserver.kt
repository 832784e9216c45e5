/*
 * Relays the plan-progress result into ChosenSwishViewModel.response. A success becomes a success
 * with null data, and an error keeps its message (empty if null) and its data. Other statuses,
 * such as loading, are ignored. Being a single object, the same instance serves every
 * registration.
 */
package com.evvolor.app.onboarding.fragments

import androidx.lifecycle.Observer
import com.evvolor.app.onboarding.viewModels.ChosenSwishViewModel
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status

internal object PlanProgressObserver : Observer<Resource<String>> {
    override fun onChanged(resource: Resource<String>) {
        if (resource!!.status === Status.SUCCESS) {
            ChosenSwishViewModel.response.setValue(Resource.success(null))
        } else if (resource.status === Status.ERROR) {
            ChosenSwishViewModel.response.setValue(
                Resource.error(
                    resource.message.orEmpty(),
                    resource.data
                )
            )
        }
    }
}
