/*
 * Holds editable phone and country-code values seeded from the UserEvvolor singleton at
 * construction; save writes both back and calls saveToCache, and sendDataToServer sends them
 * through the inherited request path.
 */
package com.evvolor.app.profile.phone

import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.ChangeProfileRequest
import com.evvolor.app.profile.SendDataViewModel
import com.evvolor.core.UserEvvolor

class PhoneViewModel : SendDataViewModel() {
    val phone: MutableLiveData<String> = MutableLiveData(UserEvvolor.getInstance().phoneUser)
    val countryPhone: MutableLiveData<String> = MutableLiveData(UserEvvolor.getInstance().countryPhoneUser)

    override fun save() {
        val user: UserEvvolor = UserEvvolor.getInstance()
        user.phoneUser = phone.value
        user.countryPhoneUser = countryPhone.value
        UserEvvolor.saveToCache()
    }

    fun sendDataToServer() {
        // Joins code and number with a hyphen, e.g. "+44" and "555123" become "+44-555123".
        sendDataToServer(ChangeProfileRequest(phone = "${countryPhone.value}-${phone.value}"))
    }

}
