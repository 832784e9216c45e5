/*
 * Feature flags that are available only when both a local check and a remote check pass.
 * Constructing any subclass registers it in the shared companion list, so an object subclass adds
 * itself on first access.
 */
package com.evvolor.app.features

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.evvolorPreferences
import com.evvolor.core.Core

abstract class EvvolorFeature {

    companion object {
        /**
         * Only register appends here, with no duplicate check; getInstances returns this same list
         * typed as read-only.
         */
        private val _instances = mutableListOf<EvvolorFeature>()
        fun getInstances(): List<EvvolorFeature> = _instances

        fun register(instance: EvvolorFeature) {
            // Registration clears the debug bypass, so open_features decides the local check
            // unless the flag is set again.
            instance.debugEnabled = false
            _instances.add(instance)
        }
    }

    /**
     * If set to TRUE, the local open_features array is ignored
     * Used to bypass the value for debugging
     * */
    var debugEnabled: Boolean = false

    abstract val localFeatureName: Int
    abstract val remoteFeatureKey: String?
    open val subFeatures: List<SubFeature>
        get() = emptyList()

    init {
        registerSelf()
    }

    open fun isFeatureAvailable(): Boolean = isFeatureLocalAvailable() && isRemoteFeatureAvailable()

    open fun isRemoteFeatureAvailable(): Boolean {
        return remoteFeatureKey?.let { evvolorPreferences.getBoolean(it, false) } ?: false
    }

    open fun isFeatureLocalAvailable(): Boolean {
        if (debugEnabled) return true
        val res = Core.instance.context.resources
        return res.getStringArray(R.array.open_features).contains(res.getString(localFeatureName))
    }

    /**
     * True only when this feature is the sub-feature's parent, lists it in subFeatures, and the
     * sub-feature's own isFeatureAvailable passes.
     */
    fun isSubFeatureAvailable(subFeature: SubFeature): Boolean {
        val isParent = subFeature.parentFeature == this
        val found = subFeatures.find { it == subFeature }
        val subFeatureAvailable = found?.isFeatureAvailable() ?: false
        return isParent && subFeatureAvailable
    }

    fun registerSelf() {
        register(this)
    }
}
