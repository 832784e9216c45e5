/*
 * Gates the nutrition facts wheel and its three sub-features on values in evvolorPreferences,
 * which addListener fills from the remote open-feature payload under "MEALS_TRACKING_2_0". Each
 * availability check only reads preferences, so remote values take effect only after addListener
 * has registered and a payload has arrived. The wheel, show-more and weight-unit flags read with a
 * default of true, so they count as on before any payload. Dynamic servings stays off until a
 * non-empty servings string is stored.
 */
package com.evvolor.app.domain.nutrition.feature

import androidx.core.content.edit
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.SubFeature
import com.evvolor.app.features.EvvolorFeature
import com.evvolor.app.presentation.nutrition.model.wheel.Nutrient
import com.evvolor.app.evvolorPreferences
import com.evvolor.core.openFeatures.OpenFeaturesManager
import org.json.JSONObject

object NutritionFactsWheelFeatureInstance: EvvolorFeature() {
  override val localFeatureName: Int = R.string.feature_nutrition_facts_wheel
  /**
   * Same key the callback in addListener reports, so both refer to one remote payload.
   */
  override val remoteFeatureKey: String = "MEALS_TRACKING_2_0"
  override val subFeatures: List<SubFeature>
    get() = listOf(NutritionFactsWheelFeatureInstance.ShowMore, NutritionFactsWheelFeatureInstance.WeightUnit, NutritionFactsWheelFeatureInstance.DynamicServings)

  /**
   * Reads the flag written by addListener; default true means the wheel is available until a
   * payload stores false.
   */
  override fun isRemoteFeatureAvailable(): Boolean {
    return evvolorPreferences.getBoolean("nutrition_facts_wheel", true)
  }

  /**
   * The getter builds a new list on every access, so a caller changing it does not affect later
   * calls.
   */
  val defaultNutrients: ArrayList<Nutrient>
    get() = arrayListOf(Nutrient.Carbs, Nutrient.Fat, Nutrient.Protein)

  fun addListener() {
    OpenFeaturesManager.getInstance().addOpenFeatureListener(object : OpenFeaturesManager.OpenFeatureCallback {
      override fun getKey(): String = "MEALS_TRACKING_2_0"
      // If the payload has no "data" object nothing is written; any of the three flags missing
      // from it is written as true, replacing an earlier false.
      override fun handle(data: JSONObject) {
        data.optJSONObject("data")?.let { dataObject ->
          evvolorPreferences.edit(commit = true) {
            putBoolean("nutrition_facts_wheel", dataObject.optBoolean("nutrition_facts_wheel", true))
            putBoolean("show_more_or_less_button", dataObject.optBoolean("show_more_or_less_button", true))
            putBoolean("weight_base_unit", dataObject.optBoolean("weight_base_unit", true))
            // The array is stored as its JSON text; when the array is missing, the previously
            // stored servings string is kept rather than cleared.
            val dynamicServings = dataObject.optJSONArray("dynamic_nutrition_servings")?.toString()
            if (!dynamicServings.isNullOrEmpty()) {
              putString("dynamic_nutrition_servings", dynamicServings)
            }
          }
        }
      }
    })
  }

  private object ShowMore: SubFeature() {
    override val parentFeature = NutritionFactsWheelFeatureInstance

    override val localFeatureName: Int = R.string.feature_nutrition_facts_wheel_show_more
    override val remoteFeatureKey: String = "show_more_or_less_button"
    override fun isRemoteFeatureAvailable(): Boolean {
      return evvolorPreferences.getBoolean(remoteFeatureKey, true)
    }
  }

  fun showMore(): Boolean = isSubFeatureAvailable(NutritionFactsWheelFeatureInstance.ShowMore)


  private object WeightUnit: SubFeature() {
    override val parentFeature = NutritionFactsWheelFeatureInstance

    override val localFeatureName: Int = R.string.feature_nutrition_facts_wheel_weight_unit
    override val remoteFeatureKey: String = "weight_base_unit"
    override fun isRemoteFeatureAvailable(): Boolean {
      return evvolorPreferences.getBoolean(remoteFeatureKey, true)
    }
  }

  fun showWeightUnit(): Boolean = isSubFeatureAvailable(NutritionFactsWheelFeatureInstance.WeightUnit)


  private object DynamicServings: SubFeature() {
    override val parentFeature = NutritionFactsWheelFeatureInstance

    override val localFeatureName: Int = R.string.feature_nutrition_facts_wheel_nutrition_servings
    override val remoteFeatureKey: String = "dynamic_nutrition_servings"
    override fun isRemoteFeatureAvailable(): Boolean {
      // Available once any non-empty servings string has been stored; since addListener never
      // removes it, it stays available afterwards.
      return !evvolorPreferences.getString(remoteFeatureKey, "").isNullOrEmpty()
    }
  }
}
