/*
 * A sub-feature whose local check always passes, so by default its availability rests on its
 * remote key alone.
 */
package com.evvolor.app.features

abstract class RemoteOnlySubFeature : SubFeature() {
    override val localFeatureName: Int
        get() = 0

    override fun isFeatureLocalAvailable() = true
}
