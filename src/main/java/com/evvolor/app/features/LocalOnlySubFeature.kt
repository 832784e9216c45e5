/*
 * Base for sub-features with no remote key, whose remote check always passes.
 */
package com.evvolor.app.features

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
abstract class LocalOnlySubFeature : SubFeature() {
    override val remoteFeatureKey: String? = null

    override fun isRemoteFeatureAvailable(): Boolean = true

}
