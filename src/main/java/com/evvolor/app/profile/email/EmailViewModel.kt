/*
 * Holds the edited email, starting from the shared user's current value, and wraps it in a profile
 * change request to send it. save copies the value back into the user object and writes that
 * object to the cache.
 */
package com.evvolor.app.profile.email

import androidx.lifecycle.MutableLiveData

import com.evvolor.app.api.request.ChangeProfileRequest
import com.evvolor.app.profile.SendDataViewModel
import com.evvolor.core.UserEvvolor

class EmailViewModel : SendDataViewModel() {
    val email = MutableLiveData(UserEvvolor.getInstance().email)

    override fun save() {
        UserEvvolor.getInstance().apply {
            this.email = this@EmailViewModel.email.value
            UserEvvolor.saveToCache()
        }
    }

    fun sendDataToServer() {
        sendDataToServer(
            ChangeProfileRequest(
                email = email.value.toString()
            )
        )
    }
}
