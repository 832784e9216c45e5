/*
 * Sends the user's chosen domain, subdomain and motivation to the server in one
 * UserDomainsRequest. The domain and subdomain ids come from the current selections in
 * DomainOptions. The motivation is the first id stored as a JSON array under the motivations
 * fragment's "selected:" key.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.app.api.request.onboarding.UserDomainsRequest
import com.evvolor.app.onboarding.fragments.OBMotivationsListFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.GreaterThenOr

@Suppress("UNCHECKED_CAST")
class UserDomainsViewModel : BaseRegistrationViewModel() {
    //region Override methods
    override fun sendDataToServer(): LiveData<Resource<String>> {
        val liveDataResult = MutableLiveData<Resource<String>>()

        val domain = DomainOptions.selectedDomain.serverId
        // Ids of zero or below become null, so 0 gives null and 4 gives 4.
        val subDomain = DomainOptions.selectedSubdomain.serverId.takeIf { it > 0 }
        // A missing key, malformed JSON or an empty array all fall back to -1.
        val motivation = Core
            .getInstance().sharedPreferences
            .getString("selected:" + OBMotivationsListFragment::class.java.simpleName, null)
            ?.let {
                try {
                    Gson().fromJson(it, Array<Int>::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
            }
            ?.firstOrNull()
            ?: -1

        val userDomainRequest = UserDomainsRequest(
            domain,
            subDomain,
            GreaterThenOr(motivation, -1)?.toInt()
        )
        userDomainRequest.enqueue(RenewTokenCallback(SendDataCallbackWithResult(liveDataResult), userDomainRequest))

        return liveDataResult
    }
    //endregion
}
