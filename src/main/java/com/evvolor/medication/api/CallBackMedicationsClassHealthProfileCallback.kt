package com.evvolor.medication.api

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.resource.Resource
import com.evvolor.medication.HealthProfile
import org.json.JSONObject

internal class CallBackMedicationsClassHealthProfileCallback(private val liveData: MutableLiveData<Resource<String?>?>) :
    GeneralCallback<JSONObject>() {
    override fun onNullResponse() {
        super.onNullResponse()
        failure("onNullResponse")
    }

    override fun onResponse(response: JSONObject) {
        // A body carrying "evvolor_error" is reported through failure with an empty message, and
        // nothing is parsed or saved.
        if (response.has("evvolor_error")) {
            failure("")
            return
        }
        // Parsing and saving run on the calling thread. Success is posted only after save returns.
        val healthProfile = Gson().fromJson(response.toString(), HealthProfile::class.java)
        healthProfile.save()
        liveData.value = Resource.success("HealthProfile")
    }

    override fun failure(msg: String?) {
        liveData.value = Resource.error(msg ?: "", "HealthProfile")
    }
}
