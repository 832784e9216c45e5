/*
 * Constructing an instance registers the CGM open-features listener as a side effect.
 */
package com.evvolor.app.domains.cgm.library

class CgmFeature {
    init {
        CgmFeatureInstance.addListener()
    }
}
