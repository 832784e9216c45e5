/*
 * Feature object with two private sub-features. Each public check calls isSubFeatureAvailable, so
 * a sub-feature counts only when it is listed here, parented to POBFeature and available itself.
 */
package com.evvolor.app.features

import com.abbott.adc.freestyle.mfs.us.R

object POBFeature : LocalOnlyFeature() {

    override val localFeatureName: Int
        get() = R.string.feature_pob

    override val subFeatures: List<SubFeature>
        get() = listOf(PrimaryDomain, ShowEducational)

    fun usePrimaryDomain(): Boolean = isSubFeatureAvailable(PrimaryDomain)

    private object PrimaryDomain : LocalOnlySubFeature() {
        override val parentFeature: POBFeature
            get() = POBFeature
        override val localFeatureName: Int
            get() = R.string.feature_pob_primary_domain
    }

    private object ShowEducational : LocalOnlySubFeature() {
        override val parentFeature: POBFeature
            get() = POBFeature
        override val localFeatureName: Int
            get() = R.string.feature_pob_show_educational
    }

    fun isEducationalFeatureAvailable(): Boolean = isSubFeatureAvailable(ShowEducational)

}
