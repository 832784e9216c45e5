/*
 * Checks the cravings flow of the nutrition screens against data the backend holds under
 * "replacements". A home-page fetch fills CravingsList, and CravingsSearchViewModel then filters
 * those names, loads one craving's replacements and steps through them. Each test calls useBackend
 * and logIn first, and puts the held data before the fetch that reads it. Replacements come back
 * as LiveData, so the tests observe it and wait for SUCCESS. Only then do they hand its data to
 * prepareReplacements, which sets the selected craving, replacement and serving that the
 * assertions read.
 */
package com.evvolor.app.presentation.nutrition

import backend.nutritionHeld
import com.evvolor.app.domains.meals.viewmodel.MealSearchViewModel
import com.evvolor.app.presentation.nutrition.model.craving.CravingsList
import com.evvolor.app.presentation.nutrition.viewmodel.craving.CravingsSearchViewModel
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MealMateTest {

    /**
     * Builds a held meal with only a name and a calorie count, the count given as the string
     * "300".
     */
    private fun meal(name: String) = JSONObject().put("name", name).put("nutrition_data", JSONObject().put("calories", "300"))

    @Test
    fun aCravingIsFoundAndItsReplacementsShownInTurn() {
        useBackend()
        logIn()
        nutritionHeld("replacements").put("Pizza", JSONObject().put("searched_meal", meal("Pizza"))
            .put("replacer_meals", JSONArray().put(meal("Flatbread"))).put("relevant_nutrition_value", "calories").put("serving_description", "1 slice"))
            .put("Ice cream", JSONObject())

        // the home page fetches the cravings; the meal mate sheet searches them
        MealSearchViewModel().getCravingsList()
        // The two held keys, Pizza and Ice cream, give a list of two, so the empty object under
        // Ice cream still counts as a craving.
        await("the cravings") { CravingsList.size == 2 }
        val mate = CravingsSearchViewModel()
        // The lowercase "piz" matches "Pizza" but not "Ice cream", so the search ignores case for
        // this name.
        mate.search("piz")
        assertEquals(listOf("Pizza"), mate.searchResults.value)

        // The observer keeps the LiveData active so the request's result is delivered into value.
        // Without it, the await below can wait on a value that never arrives.
        val replacements = mate.getReplacements("Pizza").apply { observeForever {} }
        await("the replacements") { replacements.value?.status == Status.SUCCESS }
        mate.prepareReplacements(replacements.value!!.data!!)
        assertEquals("Flatbread" to "1 slice", mate.selectedReplacement.value!!.name to mate.selectedServing)
        // With a single replacer meal, moving on leaves Flatbread selected rather than emptying
        // the selection.
        mate.nextReplacement()
        assertEquals("Flatbread", mate.selectedReplacement.value!!.name)
    }

    @Test
    fun cravingsTheServerNoLongerHoldsAreClearedWhereStored() {
        useBackend()
        logIn()
        nutritionHeld("replacements").put("Pizza", JSONObject())
        MealSearchViewModel().getCravingsList()
        // The first fetch stores the one craving. The removal and second fetch then check that an
        // empty answer overwrites the stored list with "[]" rather than keeping Pizza.
        await("the cravings") { CravingsList.size == 1 }

        nutritionHeld("replacements").remove("Pizza")
        MealSearchViewModel().getCravingsList()
        await("the stored cravings emptied") { Core.instance.sharedPreferences.getString("cravings_list", null) == "[]" }
    }

    @Test
    fun aCravingWithoutReplacementsIsPreparedWithNoneShown() {
        useBackend()
        logIn()
        nutritionHeld("replacements").put("Cake", JSONObject().put("searched_meal", meal("Cake"))
            .put("replacer_meals", JSONArray()).put("relevant_nutrition_value", "calories").put("serving_description", "1 piece"))

        val mate = CravingsSearchViewModel()
        val replacements = mate.getReplacements("Cake").apply { observeForever {} }
        await("the replacements") { replacements.value?.status == Status.SUCCESS }
        mate.prepareReplacements(replacements.value!!.data!!)
        assertEquals("Cake", mate.selectedCraving.value!!.name)
        // An empty replacer_meals array leaves no replacement selected while the craving itself is
        // set, and nextReplacement on that empty list keeps it null.
        assertNull(mate.selectedReplacement.value)
        mate.nextReplacement()
        assertNull(mate.selectedReplacement.value)
    }
}
