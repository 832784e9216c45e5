/*
 * Each construction registers a listener through NutritionFactsWheelFeatureInstance, and the
 * companion supplies an ordered set of nullable Float nutrient properties of Serving for
 * reflective reading or writing.
 */
package com.evvolor.app.domain.nutrition.feature

import com.evvolor.mealslibrary.models.Serving
import kotlin.reflect.KMutableProperty1

class NutritionFactsWheelFeature() {
    init {
        // Runs on every construction, so each new instance calls addListener again.
        NutritionFactsWheelFeatureInstance.addListener()
    }
    companion object {
        /**
         * The getter builds a fresh sixteen-entry list on each access instead of caching one.
         */
        val nutrientsList: List<KMutableProperty1<Serving, Float?>>
            get() = listOf(
                Serving::calories,
                Serving::fat,
                Serving::saturated_fat,
                Serving::polyunsaturated_fat,
                Serving::monounsaturated_fat,
                Serving::carbohydrate,
                Serving::protein,
                Serving::calcium,
                Serving::cholesterol,
                Serving::fiber,
                Serving::iron,
                Serving::potassium,
                Serving::sodium,
                Serving::sugar,
                Serving::vitamin_d,
                Serving::caffeine,
            )
    }
}
