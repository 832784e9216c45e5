/*
 * Registers a DELETE_USER_ACCOUNT open-feature listener and declares ExtraConfirmation, a
 * local-only feature whose name comes from a string resource.
 */
package com.evvolor.app.features

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.openFeatures.OpenFeaturesManager
import org.json.JSONObject

class DeleteAccountFeature {

    init {
        OpenFeaturesManager.instance.addOpenFeatureListener(object :
            OpenFeaturesManager.OpenFeatureCallback {
            override fun getKey() = "DELETE_USER_ACCOUNT"

            override fun handle(data: JSONObject) {
            }
        })
    }

    object ExtraConfirmation : LocalOnlyFeature() {
        override val localFeatureName: Int = R.string.feature_extra_confirm_delete_account
    }
}
