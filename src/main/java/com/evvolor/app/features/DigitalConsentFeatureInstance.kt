/*
 * Declares the digital consent feature and its six sub-features as singletons. Five are local-only
 * and are named by a string resource. DigitalConsentCheckbox is remote-only and is found by a
 * remote key instead. Each sub-feature names DigitalConsentFeatureInstance as its parent, and the
 * parent lists them all back in subFeatures.
 */
package com.evvolor.app.features

import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R

@StabilityInferred(parameters = 0)
object DigitalConsentFeatureInstance : LocalOnlyFeature() {
    /**
     * This is a getter, so a new list is built on every read. A sub-feature left out of this list
     * is not listed by the parent, even though it still names the parent.
     */
    override val subFeatures: List<SubFeature>
        get() = listOf(
            DigitalConsentAfterLogin,
            DigitalConsentSettings,
            DeleteAccountFromConsent,
            PPTOSRequest,
            DigitalConsentCheckbox,
            DeleteAllData,
        )

    override val localFeatureName = R.string.feature_digital_consent

    object DeleteAllData : LocalOnlySubFeature() {
        override val parentFeature = DigitalConsentFeatureInstance
        override val localFeatureName = R.string.feature_delete_all_data
    }

    object DigitalConsentAfterLogin : LocalOnlySubFeature() {
        override val parentFeature = DigitalConsentFeatureInstance
        override val localFeatureName = R.string.feature_digital_consent_after_login
    }

    /**
     * This is the only remote-only child. It has no local resource name and is looked up by the
     * key below.
     */
    object DigitalConsentCheckbox : RemoteOnlySubFeature() {
        override val parentFeature = DigitalConsentFeatureInstance
        override val remoteFeatureKey = "show_data_processing_checkbox"
    }

    object DigitalConsentSettings : LocalOnlySubFeature() {
        override val parentFeature = DigitalConsentFeatureInstance
        override val localFeatureName = R.string.feature_digital_consent_settings
    }

    object DeleteAccountFromConsent : LocalOnlySubFeature() {
        override val parentFeature = DigitalConsentFeatureInstance
        override val localFeatureName = R.string.feature_delete_account_from_consent
    }

    object PPTOSRequest : LocalOnlySubFeature() {
        override val parentFeature = DigitalConsentFeatureInstance
        override val localFeatureName = R.string.feature_pp_tos_request
    }
}
