/*
 * A feature object keyed on the feature_version_update string resource, with its other checks
 * coming from LocalOnlyFeature.
 */
package com.evvolor.app.features

import com.abbott.adc.freestyle.mfs.us.R

object VersionFeature : LocalOnlyFeature() {
    override val localFeatureName: Int
        get() = R.string.feature_version_update

}
