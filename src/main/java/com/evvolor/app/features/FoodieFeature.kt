/*
 * Declares the Foodie feature with two private local-only sub-features, the demo and estimation
 * disclaimers. debugEnabled widens availability, and callers reach the demo disclaimer only
 * through demoDisclaimer().
 */
package com.evvolor.app.features

import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R

@StabilityInferred(parameters = 0)
object FoodieFeature : LocalOnlyFeature() {
    override val subFeatures: List<SubFeature>
        get() = listOf(
            DemoDisclaimer,
            EstimationDisclaimer
        )

    override val localFeatureName = R.string.feature_foodie

    val segmentTag = arrayListOf("foodie")

    /**
     * Delegates to the inherited sub-feature check. EstimationDisclaimer has no such accessor
     * here.
     */
    fun demoDisclaimer() = isSubFeatureAvailable(DemoDisclaimer)

    override fun isFeatureAvailable(): Boolean {
        // debugEnabled turns the feature on even when the base check says no.
        return super.isFeatureAvailable() || debugEnabled
    }

    private object EstimationDisclaimer : LocalOnlySubFeature() {
        override val parentFeature: FoodieFeature = FoodieFeature
        override val localFeatureName: Int = R.string.feature_foodie_show_estimation_disclaimer
    }

    private object DemoDisclaimer : LocalOnlySubFeature() {
        override val parentFeature: FoodieFeature = FoodieFeature
        override val localFeatureName: Int = R.string.feature_foodie_demo_disclaimer
    }
}
