/*
 * Supplies the SSO flow with a server configuration request and builds the authorize URI from SSO
 * values kept in shared preferences. The activity waits for the config request to succeed before
 * calling getAuthorizeUri.
 */
package com.evvolor.app.presentation.login.sso

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.app.api.request.ConfigRequest
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import org.json.JSONObject

class SSOViewModel : ViewModel() {
    private val configResult = MutableLiveData<Resource<String>>()

    // each access starts a new config request to the backend
    val config: LiveData<Resource<String>>
        get() {
            // A new LiveData is created per access and handed to the request's callback, so
            // observers of an earlier access never see later results.
            val result = MutableLiveData<Resource<String>>()
            val request: ApiRequest<JSONObject> =
                ConfigRequest.NotSecure()
            request.enqueue(
                SendDataCallbackWithResult(
                    result,
                    request
                )
            )
            return result
        }

    fun getAuthorizeUri(deleteAccount: Boolean = false): Uri?
    {
        val sharedPrefs = Core.getInstance().sharedPreferences
        // Missing preference values become empty strings; response_type is fixed to code, and
        // state is the same stored value the activity later compares against the redirect.
        return buildURI(
            sharedPrefs.getString("SSO_AUTHORIZE_URL", "")!!,
            mapOf("client_id" to sharedPrefs.getString("SSO_CLIENT_ID", "")!!,
                "scope" to sharedPrefs.getString("SSO_SCOPE", "")!!,
                "state" to sharedPrefs.getString("SSO_STATE", "")!!,
                "response_type" to "code",
                "resource" to "/sso/get-customer"
            ), deleteAccount)
    }

    private fun buildURI(baseUrl: String, params: Map<String, String>, deleteAccount: Boolean): Uri {
        var uriBuilder = Uri.parse(baseUrl).buildUpon()
        var redirectUriString = "redirect_uri=voedingLeeftEvvolor%3A%2F%2Flogin"
        // deleteAccount only swaps the redirect path from login to deleteAccount.
        if(deleteAccount) {
            redirectUriString = "redirect_uri=voedingLeeftEvvolor%3A%2F%2FdeleteAccount"
        }
        // The redirect is set first as an already-encoded raw query so it is not encoded twice;
        // the map entries are then appended and encoded by the builder, giving for example
        // ?redirect_uri=...%3A%2F%2Flogin&client_id=...&scope=...
        uriBuilder = uriBuilder.encodedQuery(redirectUriString)
        for (entry in params.entries) {
            uriBuilder = uriBuilder.appendQueryParameter(entry.key, entry.value);
        }
        return uriBuilder.build()
    }
}
