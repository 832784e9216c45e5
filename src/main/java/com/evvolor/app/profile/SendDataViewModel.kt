/*
 * Sends a request and exposes the server result, letting subclasses persist local data through
 * save() once a result succeeds.
 */
package com.evvolor.app.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status

import org.json.JSONObject

abstract class SendDataViewModel : ViewModel() {

    private val _resultServer = MutableLiveData<Resource<String>>()
    /**
     * LiveData map runs only while resultServer has an active observer, so save() is called on
     * success only when something observes it.
     */
    val resultServer: LiveData<Resource<String>> = _resultServer.map {
        if (it.status == Status.SUCCESS)
            save()
        it
    }

    abstract fun save()

    fun sendDataToServer(request: ApiRequest<JSONObject>) {
        request.enqueue(RenewTokenCallback(
            SendDataCallbackWithResult(_resultServer),
            request
        ))
    }
}
