/*
 * Stores permission choices in shared preferences and sends them to the server as one
 * PermissionsRequest, exposing the result as LiveData. setPermission writes each choice under its
 * permission key, and sendDataToServer reads every key in PermissionsUtils.LIST, so a choice must
 * be written before the send to be included.
 */
package com.evvolor.app.onboarding.permissions

import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.app.api.request.PermissionsRequest
import com.evvolor.app.util.PermissionsUtils
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.GreaterThenOr
import com.evvolor.coreui.BaseRegistrationViewModel

class PermissionViewModel: BaseRegistrationViewModel() {
    /**
     * The returned LiveData gets values only through the callback passed to enqueue, so observers
     * see nothing until that callback posts.
     */
    fun sendDataToServer(): LiveData<Resource<String>>{
        val resultLiveData = MutableLiveData<Resource<String>>()
        val prefs = Core.instance.sharedPreferences

        // Only permissions with a stored value above -3 are sent
        val permissionsList = PermissionsUtils.LIST.mapNotNull {
            prefs.getInt(it, -3)
                .GreaterThenOr(-3)?.let {
                    permissionValue ->
                Pair.create(
                    PermissionsRequest.Permissions.parse(it),
                    PermissionsRequest.PermissionsValue.parse(permissionValue)
                ) }
        }.toList()
            .let { PermissionsRequest(it) }

        permissionsList.enqueue(RenewTokenCallback(SendDataCallbackWithResult(resultLiveData), permissionsList))

        return resultLiveData
    }
    /**
     * Kotlin's Pair is named in full because android.util.Pair is imported here. apply updates the
     * in-memory preferences at once, so a later send sees the new value.
     */
    fun setPermission(p: kotlin.Pair<String, Boolean>) {
        Core.instance.sharedPreferences.edit()
            .putInt(p.first,
                if (p.second) PermissionsRequest.PermissionsValue.ALLOWED.value
                else PermissionsRequest.PermissionsValue.DENIED.value)
                .apply()
    }
}
