package backend

import backend.Backend.Call
import org.json.JSONArray
import org.json.JSONObject

/**
 * Nutrition: the nutrition search service (reached through the app's nutrition_base_url setting) answers from the
 * foods it holds; the backend's own food items, recommended items, the food-photo recognition, cravings and their
 * replacements are what tests hold for them.
 */
fun nutritionFoods(): MutableList<JSONObject> = Backend.held("nutrition_foods") { java.util.Collections.synchronizedList(mutableListOf<JSONObject>()) }

fun nutritionHeld(name: String): JSONObject = Backend.held("nutrition_$name") { JSONObject() }

private fun List<JSONObject>.toJSONArray() = JSONArray().also { array -> forEach { array.put(it) } }

private fun suggestion(food: JSONObject) = JSONObject().put("food_name", food.getString("food_name"))
    .put("serving_unit", food.optString("serving_unit")).put("serving_qty", food.optDouble("serving_qty", 1.0))
    .put("nf_calories", food.optDouble("nf_calories")).apply {
        if (food.has("nix_item_id")) put("brand_name", food.optString("brand_name")).put("nix_item_id", food.getString("nix_item_id"))
    }

private fun foods(found: List<JSONObject>): Any =
    if (found.isEmpty()) Backend.Reply(404, JSONObject().put("message", "We couldn't match any of your foods")) else JSONObject().put("foods", found.toJSONArray())

private fun owned(call: Call, answer: () -> Any): Any = unauthorized(call) ?: answer()

fun nutritionRoutes() {
    Backend.route("/v2/search/instant/") { call ->
        val query = call.query["query"].orEmpty().lowercase()
        val found = nutritionFoods().filter { query.isNotEmpty() && it.getString("food_name").lowercase().contains(query) }
        JSONObject().put("common", found.filter { !it.has("nix_item_id") }.map(::suggestion).toJSONArray())
            .put("branded", found.filter { it.has("nix_item_id") }.map(::suggestion).toJSONArray())
    }
    Backend.route("/v2/natural/nutrients/") { call ->
        foods(nutritionFoods().filter { it.getString("food_name").equals(call.body.optString("query"), true) })
    }
    Backend.route("/v2/search/item/") { call ->
        foods(nutritionFoods().filter { it.optString("nix_item_id") == call.query["nix_item_id"] })
    }
    Backend.route("/meals_reporting/get-item-ingredients") { call ->
        owned(call) { nutritionHeld("items").optJSONObject(call.body.optString("item_id"))?.let { JSONObject().put("food", it) } ?: error(404) }
    }
    Backend.route("/meals_reporting/get-recommended-items") { call ->
        owned(call) {
            JSONObject().put("recommended_values", nutritionHeld("recommended").optJSONArray(call.body.optString("recommended_items_id")) ?: JSONArray())
        }
    }
    Backend.route("/api/chat/submit-file") { call ->
        owned(call) {
            nutritionHeld("photo").optJSONObject("meal")?.let { meal ->
                JSONObject().put("openAI", JSONObject().put("content", "").put("duration", "0").put("tokens", 0)).put("nutritionX", meal)
            } ?: error(404)
        }
    }
    Backend.route("/meal-mate/craver/searched-meal-options") { call ->
        owned(call) {
            val cravings = nutritionHeld("replacements").keys().asSequence().toList()
            JSONObject().put("items", JSONArray(cravings)).put("offset", 0).put("count", cravings.size).put("total_count", cravings.size)
        }
    }
    Backend.route("/meal-mate/craver/searched-meal-replacer-options/*") { call ->
        owned(call) { nutritionHeld("replacements").optJSONObject(call.path.substringAfterLast("/")) ?: error(404) }
    }
}
