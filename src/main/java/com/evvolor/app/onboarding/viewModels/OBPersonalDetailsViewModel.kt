/*
 * Holds the onboarding name, gender and birthday and sends them as a personal details request.
 * After a response arrives, it copies them into the shared UserEvvolor instance. The first name,
 * last name and gender come from savePersonalData, while birthday is set directly. Nothing is sent
 * or saved unless all four are present.
 */
package com.evvolor.app.onboarding.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.onboarding.PersonalDetailsRequest
import com.evvolor.app.util.AppUtils
import com.evvolor.auth.login.LoginViewModel
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import java.util.Date
import org.json.JSONObject

class OBPersonalDetailsViewModel: BaseRegistrationViewModel() {
    var birthday: Date? = null
    private var firstname: String? = null
    private var lastname: String? = null
    private var gender: Int? = null

    fun savePersonalData(firstname: String, lastname: String, genderValue: Int) {
        this.firstname = firstname
        this.lastname = lastname
        gender = genderValue
    }

    override fun sendDataToServer(): LiveData<Resource<String>> {
        val resultLD = MutableLiveData<Resource<String>>()

        // The properties are copied into locals so that the null checks can smart-cast them to
        // non-null types.
        val birthdayTmp = birthday
        val genderTmp = gender
        val firstnameTmp = firstname
        val lastnameTmp = lastname

        // If any value is missing, no request is made. The returned LiveData then never gets a
        // value.
        if (birthdayTmp == null || genderTmp == null || firstnameTmp == null
            || lastnameTmp == null) return resultLD

        val request: ApiRequest<JSONObject> = PersonalDetailsRequest(firstnameTmp, lastnameTmp, birthdayTmp, genderTmp)
        request.enqueue(
            RenewTokenCallback(SendDataCallbackWithResult(resultLD),
                request))

        return resultLD
    }

    /**
     * Uses the same four-field guard as sendDataToServer, so the user is updated only when every
     * field is set.
     */
    override fun handleResponse(response: String?) {
        val birthdayTmp = birthday
        val genderTmp = gender
        val firstnameTmp = firstname
        val lastnameTmp = lastname

        if (birthdayTmp == null || genderTmp == null || firstnameTmp == null
            || lastnameTmp == null) return

        // Handle local User
        val userEvvolor = UserEvvolor.getInstance()
        userEvvolor.setfNameUser(firstnameTmp)
        userEvvolor.setlNameUser(lastnameTmp)
        userEvvolor.gender = genderTmp

        // The birthday is stored in the server string format produced by AppUtils' toServerString
        // extension.
        userEvvolor.birthDateUser = with(AppUtils) { birthdayTmp.toServerString() }
        // The cache is saved after all fields are set, and the dictionary is then rebuilt from the
        // updated user.
        UserEvvolor.saveToCache()
        LoginViewModel.initDictionary(UserEvvolor.getInstance())
    }

}
