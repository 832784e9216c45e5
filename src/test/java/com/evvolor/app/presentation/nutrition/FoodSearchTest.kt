package com.evvolor.app.presentation.nutrition

import backend.nutritionHeld
import com.evvolor.app.data.nutrition.repo.LocalizedNutritionRepositoryImpl
import com.evvolor.app.domain.nutrition.repository.NutritionRepository
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.await
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoodSearchTest {

    @Test
    fun foodsAreFoundWithTheirDetailsAndTheRecommendedAndLocalItemsRead() {
        useBackend()
        logIn()
        useNutritionService(nxFood("Oatmeal", 150, 27, 5, 3), nxFood("Oat bar", 190, 29, 4, 7, itemId = "b1"))
        val repository = NutritionRepository.getImplementation()

        val found = suspended { repository.search("oat") }.data!!
        assertEquals(listOf("Oatmeal" to false, "Oat bar" to true), found.map { it.foodName to it.isBranded })
        // the branded item's details, then the common food's nutrients: the base serving (a cup) comes first
        assertEquals(190f, suspended { repository.getFood(found[1]) }.data!!.serving!!.calories)
        val oatmeal = suspended { repository.getFood(found[0]) }.data!!
        assertEquals(listOf("cup", "g"), oatmeal.servings!!.serving.map { it.measurementDescription })
        assertEquals(1.5f, oatmeal.servings!!.serving[1].calories)

        // nothing found: an empty list, which the search page shows as its empty state
        val none = suspended { repository.search("zzz") }
        assertTrue(none.status == Status.SUCCESS && none.data!!.isEmpty())

        nutritionHeld("recommended").put("2", JSONArray().put(JSONObject().put("food_id", "r1").put("food_name", "Banana")))
        repository.fetchRecommendedMeals(2)
        await("the recommended items") { repository.getRecommendedItems().isNotEmpty() }
        assertEquals("Banana", repository.getRecommendedItems().single().foodName)

        // the backend's own branded items (the localized search)
        nutritionHeld("items").put("l7", JSONObject().put("food_id", "l7").put("food_name", "Hummus")
            .put("servings", JSONObject().put("serving", JSONArray().put(JSONObject().put("serving_id", 1).put("calories", 70)))))
        val hummus = suspended { LocalizedNutritionRepositoryImpl().getFood(SearchableFoodItem("Hummus", brandName = "Local", foodId = "l7")) }.data!!
        assertEquals(70f, hummus.serving!!.calories)
    }
}
