/*
 * Holds the password form's three fields as LiveData that start empty, and turns them into a
 * change-password request for the parent view model to send.
 */
package com.evvolor.app.profile.password

import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.ChangePasswordRequest
import com.evvolor.app.profile.SendDataViewModel

class EditPasswordViewModel : SendDataViewModel() {
    val currentPassword = MutableLiveData<String?>("")
    val newPassword = MutableLiveData<String?>("")
    val confirmPassword = MutableLiveData<String?>("")

    override fun save() {
        // do nothing
    }

    fun sendDataToServer() {
        // Only the current and new passwords go into the request; the confirmation field is
        // checked by the bottom sheet and never sent.
        val changePasswordRequest = ChangePasswordRequest(
            currentPassword.value.toString(),
            newPassword.value.toString()
        )
        super.sendDataToServer(changePasswordRequest)
    }
}
