/*
 * Publishes the outcome of a JSON request into a LiveData of Resource<String>. On creation it
 * posts a loading state, or reports no internet at once when Utils finds no network. A response
 * without "error" is passed to the optional request and posted as success text. Error responses
 * and failures are mapped through ErrorResponseResource to a server code, a general error or no
 * internet, and reportError posts only while the current value is not already an error.
 */
package com.evvolor.core.api.callbacks

import androidx.lifecycle.MutableLiveData
import com.evvolor.core.Core
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.api.util.ErrorResponseResource
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import org.json.JSONObject

class SendDataCallbackWithResult(private val liveData: MutableLiveData<Resource<String>>,
																 private val apiRequest: ApiRequest<JSONObject>? = null) : GeneralCallback<JSONObject>() {
	private val TAG = "SendDataCallbackWithResult"
	
	init {
		if (Utils.isNetworkAvailable(Core.instance.context)) {
			liveData.postValue(Resource.loading("loading"))
		} else {
			// Runs during construction, so the no-internet error is posted before the object is
			// returned.
			onNullResponse()
		}
	}
	
	override fun onResponse(response: JSONObject) {
		if (!response.has("error")) {
			apiRequest?.handle(response)
			liveData.postValue(Resource.success(response.toString()))
			return
		}
		
		// "error" together with "evvolor_error" is mapped through responseToClient; "error" alone
		// sends its text to failure.
		if (response.has("evvolor_error")) { // this is an error from the server
			reportError(ErrorResponseResource().responseToClient(response))
			return
		}
		
		// The plain "error" text goes through failure's JSON parsing, so its form decides which
		// error is reported.
		failure(response.optString("error"))
	}
	
	override fun onNullResponse() {
		super.onNullResponse()
		reportError(ErrorResponseResource().responseNoInternet())
	}
	
	override fun failure(message: String?) {
		if (message != null) {
			// A message that is not JSON text is reported as no internet. For example,
			// failure("timeout") fails to parse and posts code 7008, while JSON without
			// evvolor_error posts the general error 7007.
			try {
				val json = JSONObject(message)
				if (json.has("evvolor_error")) { // this is an error from the server
					Logger.i(TAG, "fun: failure, error from server")
					reportError(ErrorResponseResource().responseToClient(json))
					return
				}
				Logger.e(TAG, "fun: failure, responseGeneralError")
				reportError(ErrorResponseResource().responseGeneralError())
				
			} catch (e: Exception) {
				Logger.i(TAG, "fun: failure, responseNoInternet")
				reportError(ErrorResponseResource().responseNoInternet())
			}
		} else {
			Logger.i(TAG, "fun: failure, responseNoInternet")
			reportError(ErrorResponseResource().responseNoInternet())
		}
	}
	
	private fun reportError(errorResource: Resource<String>) {
		// value only shows posts already delivered, because postValue applies later on the main
		// thread.
		if (liveData.value?.status != Status.ERROR) {
			liveData.postValue(errorResource)
		}
	}
}
