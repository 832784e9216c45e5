package com.evvolor.app.presentation.nutrition

import backend.Backend
import backend.nutritionFoods
import com.evvolor.core.Core
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.launch

/** Points the nutrition_base_url setting at the stand-in server, where the nutrition search answers from the foods held. */
fun useNutritionService(vararg foods: JSONObject) {
    Core.instance.sharedPreferences.edit().putString("nutrition_base_url", Backend.url).commit()
    foods.forEach { nutritionFoods().add(it) }
}

/** A food of the nutrition search: per cup of 100 g, with a gram measure; a branded food has an item id. */
fun nxFood(name: String, calories: Int, carbs: Int, protein: Int, fat: Int, itemId: String? = null): JSONObject = JSONObject()
    .put("food_name", name).put("serving_qty", 1).put("serving_unit", "cup").put("serving_weight_grams", 100).put("nf_calories", calories)
    .put("full_nutrients", JSONArray().put(JSONObject().put("attr_id", 205).put("value", carbs))
        .put(JSONObject().put("attr_id", 203).put("value", protein)).put(JSONObject().put("attr_id", 204).put("value", fat)))
    .put("alt_measures", JSONArray().put(JSONObject().put("serving_weight", 1).put("measure", "g").put("qty", 1))
        .put(JSONObject().put("serving_weight", 100).put("measure", "cup").put("qty", 1)))
    .apply { if (itemId != null) put("nix_item_id", itemId).put("brand_name", "Brand") }

/** Runs a suspending call of the app off the main thread while the main looper delivers the answers it waits for. */
fun <T> suspended(block: suspend () -> T): T {
    var result: Result<T>? = null
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch { result = runCatching { block() } }
    com.evvolor.await("the call") { result != null }
    return result!!.getOrThrow()
}
