/*
 * Collects small helpers for educational screens: placeholder loading rows, an SSO authorization
 * header, and the mapping from an error code to an ErrorType.
 */
package com.evvolor.app.educational.util

import android.content.Context

import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.model.EducationalLoadingItem
import com.evvolor.app.presentation.login.sso.SSOLoginActivity
import com.evvolor.app.util.error.ErrorType
import com.evvolor.app.getEvvolorPreferences

object EducationalUtils {
    /**
     * Replaces the adapter's data with four loading placeholders that share the isCardapio flag.
     */
    fun startLoading(currentAdapter: EducationalAdapter, isCardapio: Boolean) {
        val arrayListLocal: ArrayList<EducationalAdapterItem> =
            ArrayList<EducationalAdapterItem>()
        arrayListLocal.add(EducationalLoadingItem(isCardapio))
        arrayListLocal.add(EducationalLoadingItem(isCardapio))
        arrayListLocal.add(EducationalLoadingItem(isCardapio))
        arrayListLocal.add(EducationalLoadingItem(isCardapio))
        currentAdapter.update(arrayListLocal)
    }

    fun getAuthorization(context: Context): HashMap<String, String>? {
        // Null when SSO is off; otherwise the header carries the stored SSO access token, which is
        // blank if none is saved.
        return if (SSOLoginActivity.isUsingSSO(context) ){
            hashMapOf(
                "authorization" to "bearer "+ getEvvolorPreferences().getString(
                    "login_sso_access_token",
                    ""
                )
            )
        }else{
            null
        }
    }
    /**
     * Only code 7008 means NoInternetError; every other value, null included, is GeneralError.
     */
    fun getErrorType(it: String?): ErrorType {
        return  when (it) {
            "7008" -> ErrorType.NoInternetError
            else -> ErrorType.GeneralError
        }
    }
}
