/*
 * Declares a local-only feature whose name is supplied by the feature_separate_branded_results
 * string resource.
 */
package com.evvolor.app.domain.nutrition.feature

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.LocalOnlyFeature

object NutritionBrandedSearchFeature : LocalOnlyFeature() {
    override val localFeatureName: Int
        get() = R.string.feature_separate_branded_results
}
