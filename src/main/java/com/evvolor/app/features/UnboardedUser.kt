/*
 * Creating an instance registers two login listeners, one for unboarded and one for
 * short_onboarding. Each stores the boolean it receives in Core's shared preferences under its own
 * key.
 */
package com.evvolor.app.features

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.resource.Resource

class UnboardedUser {

    companion object {}

    init {
        LoginListenersManager.instance.addLoginListenerListener(object :
            LoginListenersManager.LoginListenerCallback("unboarded") {
            override val key: String
                get() = "unboarded"

            override fun handle(data: Any?): LiveData<Resource<String>> {
                // The key also serves as the preference name. Data that is not a Boolean, null
                // included, makes the cast throw.
                Core.instance.sharedPreferences.edit().putBoolean(key, data as Boolean).apply()
                return MutableLiveData(Resource.success(key))
            }
        })
        LoginListenersManager.instance.addLoginListenerListener(object :
            LoginListenersManager.LoginListenerCallback("short_onboarding") {
            override val key: String
                get() = "short_onboarding"

            override fun handle(data: Any?): LiveData<Resource<String>> {
                // Works the same as unboarded: a later login overwrites the stored value, and the
                // result reports success with the key.
                Core.instance.sharedPreferences.edit().putBoolean(key, data as Boolean).apply()
                return MutableLiveData(Resource.success(key))
            }
        })
    }
}
