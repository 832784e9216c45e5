/*
 * Holds the first and last name being edited as LiveData, starting from the values stored in
 * UserEvvolor. It builds a ChangeProfileRequest for the inherited send method and writes the names
 * back to UserEvvolor and its cache in save.
 */
package com.evvolor.app.profile.fullName

import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.ChangeProfileRequest
import com.evvolor.app.profile.SendDataViewModel
import com.evvolor.core.UserEvvolor

class FullNameViewModel: SendDataViewModel() {
    val firstName = MutableLiveData(UserEvvolor.getInstance().getfNameUser())
    val lastName = MutableLiveData(UserEvvolor.getInstance().getlNameUser())

    fun validate(): Boolean {
        // This returns true only when neither name is null, and an empty string still passes here.
        listOf(firstName.value, lastName.value).let { fields ->
            return if (fields.isNotEmpty()) {
                fields.all { it != null }
            } else {
                true
            }
        }
    }

    override fun save() {
        val userEvvolor = UserEvvolor.getInstance()
        userEvvolor.setfNameUser(firstName.value)
        userEvvolor.setlNameUser(lastName.value)
        // The singleton is updated before saveToCache, so the cache stores the new names.
        UserEvvolor.saveToCache()
    }

    fun sendDataToServer() {
        sendDataToServer(
            ChangeProfileRequest(
                firstName.value.toString(),
                lastName.value.toString()
            )
        )
    }
}
