/*
 * Carries domain settings from login data and open-feature config into app state. Two login
 * listeners turn a numeric server id into the selected DomainOptions domain and subdomain. An
 * open-feature listener saves the bottom bar's wildcard tab into evvolorPreferences. All setup
 * happens in the constructor, and each instance adds its own listeners, so nothing is registered
 * until an instance is created.
 */
package com.evvolor.app.features

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.evvolorPreferences
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.optStringNotEmpty
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class DomainFeatures {
    private val BOTTOM_BAR_CONFIG_KEY = "BOTTOM_BAR_CONFIG"


    init {

        LoginListenersManager.getInstance().addLoginListenerListener(object :
            LoginListenersManager.LoginListenerCallback("domain_id") {

            override val key: String
                get() = "domain_id"

            override fun handle(`object`: Any?): LiveData<Resource<String>> {
                // A null or non-Int value skips the update and keeps the previous selection. An
                // Int with no matching serverId, say 7 when no option has 7, selects
                // DomainOptions.None.
                val domainId = `object` as? Int
                if (domainId != null) {
                    DomainOptions.selectedDomain =
                        DomainOptions.values().firstOrNull { it.serverId == domainId }
                            ?: DomainOptions.None
                }
                // Success carrying the key is returned at once, whatever the input.
                return MutableLiveData<Resource<String>>(Resource.success(key))
            }
        })
        LoginListenersManager.getInstance()
            .addLoginListenerListener(object :
                LoginListenersManager.LoginListenerCallback("sub_domain_id") {

                override val key: String
                    get() = "sub_domain_id"

                override fun handle(`object`: Any?): LiveData<Resource<String>> {
                    // This matches the domain listener but writes the selected subdomain.
                    val subdomainId = `object` as? Int
                    if (subdomainId != null) {
                        DomainOptions.selectedSubdomain =
                            DomainOptions.values().firstOrNull { it.serverId == subdomainId }
                                ?: DomainOptions.None
                    }
                    return MutableLiveData<Resource<String>>(Resource.success(key))
                }
            })

        val bottomBarOpenFeatureCallback = object : OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey(): String =
                BOTTOM_BAR_CONFIG_KEY

            override fun handle(jsonObject: JSONObject) {
                // The preference is written only when the config yields a WILDCARD_TAB value;
                // otherwise the stored tab is kept.
                jsonObject.optStringNotEmpty("WILDCARD_TAB")?.let {
                    evvolorPreferences.edit {
                        putString("WILDCARD_TAB", it)
                    }
                }
            }
        }

        OpenFeaturesManager.getInstance().addOpenFeatureListener(bottomBarOpenFeatureCallback)
    }

    companion object {

    }
}
