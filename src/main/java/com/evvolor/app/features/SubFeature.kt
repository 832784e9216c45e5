/*
 * A feature that names its parent; the parent's isSubFeatureAvailable checks this link.
 */
package com.evvolor.app.features

abstract class SubFeature : EvvolorFeature() {
    abstract val parentFeature: EvvolorFeature
}
