/*
 * Totals nutrition values across a list of foods and publishes them as one wheel data object
 * through LiveData. setData sums calories, builds a fresh list of default-nutrient totals,
 * rewrites the values inside the shared fact list, then posts the result. observeData lets a
 * lifecycle owner receive each post.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.wheel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvolor.app.domain.nutrition.feature.NutritionFactsWheelFeatureInstance
import com.evvolor.app.presentation.nutrition.model.wheel.INutritionFact
import com.evvolor.app.presentation.nutrition.model.wheel.NutrientValue
import com.evvolor.app.presentation.nutrition.model.wheel.buildNutrientFactsList
import com.evvolor.app.presentation.nutrition.model.wheel.NutritionFactsWheelData
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.mealslibrary.models.Food

class NutritionFactsViewModel : ViewModel() {
    private val data: MutableLiveData<NutritionFactsWheelData> = MutableLiveData()
    /**
     * Built once and reused: each setData call overwrites the values of these same fact objects
     * rather than creating new ones.
     */
    private val nutrientsFacts: ArrayList<INutritionFact> = buildNutrientFactsList()

    fun setData(foods: List<Food>) {
        // A food with no serving or no calories adds 0, so foods with 120 and null calories total
        // 120.0.
        val totalCalories = foods.sumOf { it.serving?.calories?.toDouble() ?: 0.0 }
        val dynamicNutrients = getDynamicNutrients(foods)
        updateNutrientsFacts(foods)
        data.value = NutritionFactsWheelData(dynamicNutrients, totalCalories.toFloat(), nutrientsFacts)
    }

    private fun updateNutrientsFacts(list: List<Food>) {
        nutrientsFacts.forEach {
            val value = MealsUtils.sumOfNutrient(list, it.nutrientValue.nutrient.servingProperty)
            it.nutrientValue.value = value
        }
    }

    private fun getDynamicNutrients(list: List<Food>): ArrayList<NutrientValue> =
        NutritionFactsWheelFeatureInstance.defaultNutrients.map { nutrient ->
            val nutrientTotal = list.sumOf {
                // Foods with no serving, or whose serving lacks this nutrient, add 0 to the total.
                it.serving?.let { serving ->
                    nutrient.servingProperty.get(serving)?.toDouble()
                } ?: 0.0
            }
            NutrientValue(nutrient, nutrientTotal.toFloat())
        }.toCollection(ArrayList())

    fun observeData(lifecycleOwner: LifecycleOwner, observer: (NutritionFactsWheelData) -> Unit) {
        data.observe(lifecycleOwner) { data ->
            observer(data)
        }
    }
}
