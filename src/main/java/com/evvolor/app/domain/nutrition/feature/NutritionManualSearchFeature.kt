/*
 * Declares the manual nutrition search feature, which supplies only a local name string resource.
 */
package com.evvolor.app.domain.nutrition.feature

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.LocalOnlyFeature

object NutritionManualSearchFeature: LocalOnlyFeature() {
  override val localFeatureName: Int = R.string.feature_nutrition_manual_search
}
