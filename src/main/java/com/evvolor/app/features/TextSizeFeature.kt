/*
 * Creating an instance registers a login listener for the text_size key, which writes a font size
 * to evvolorPreferences.
 */
package com.evvolor.app.features

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.evvolorPreferences
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.resource.Resource

class TextSizeFeature {
    init {
        // The stored font size is the received text size minus one
        LoginListenersManager.instance.addLoginListenerListener(object :
            LoginListenersManager.LoginListenerCallback("text_size") {
            override val key: String get() = "text_size"

            override fun handle(data: Any?): LiveData<Resource<String>> {
                // For example, data 3 stores 2. Data that is not an Int, null included, makes the
                // cast throw. Success is returned once the edit is queued.
                evvolorPreferences.edit().putInt("SHARED_PREF_FONT_SIZE", (data as Int) - 1).apply()
                return MutableLiveData(Resource.success(key))
            }
        })
    }
}
