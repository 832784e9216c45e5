package backend

import backend.Backend.Call
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Meals: per user name the reported meals (each with its server_id), the meal goal ("goal", with the time it was set)
 * and the earlier goals ("history", newest first), the snooze date and the meals schedule.
 */
fun mealsData(userName: String): JSONObject =
    Backend.held<MutableMap<String, JSONObject>>("meals_users") { java.util.concurrent.ConcurrentHashMap() }.getOrPut(userName) {
        JSONObject().put("meals", JSONArray()).put("schedule", JSONArray())
    }

private fun meals(call: Call, answer: (JSONObject) -> Any): Any =
    unauthorized(call) ?: synchronized(Backend) { answer(mealsData(userOf(call)!!.getString("user_name"))) }

private var nextMealId = 1000

/**
 * The meal goals offered (the ones whose icons the app draws), numbered as the home page's weekly goals read them
 * (4 fruit, 5 healthy fats, 6 new foods), each with the diet restrictions that rule it out, by the ids the meals
 * questionnaire sends for its restriction choices: their places in its list, from 1 (1 none, 2 vegan, 3 vegetarian,
 * 4 celiac, 5 gluten free, 6 no dairy).
 */
val mealGoalCatalogue: MutableList<JSONObject> get() = Backend.held("meal_goal_catalogue") {
    listOf("Meals_vegetables" to listOf(), "Meals_beans_legumes" to listOf(), "Meals_beans_legumes_fruit_vegetables" to listOf(),
        "Meals_fruit" to listOf(), "Meals_avocado_fish" to listOf(2, 3), "Meals_variety" to listOf())
        .mapIndexed { i, (key, ruledOutBy) ->
            JSONObject().put("id", i + 1).put("meal_key", key).put("icon", key).put("final_goal", 4).put("restrictions", JSONArray(ruledOutBy))
        }.toMutableList()
}

/** The catalogue's goals that none of the restrictions rules out, as the app reads a goal option. */
fun mealGoalsAllowed(restrictions: JSONArray?): List<JSONObject> {
    val sent = (0 until (restrictions?.length() ?: 0)).map { restrictions!!.getInt(it) }
    return mealGoalCatalogue.filter { goal -> goal.getJSONArray("restrictions").let { ruledOutBy -> (0 until ruledOutBy.length()).none { ruledOutBy.getInt(it) in sent } } }
        .map { JSONObject(it, arrayOf("id", "meal_key", "icon")) }
}

/** The stand-in's own foods: the nutrition search's foods, the photo answer's ingredients and the backend's food items. */
private fun heldFoods(): List<JSONObject> {
    val photo = nutritionHeld("photo").optJSONObject("meal")?.optJSONArray("data")?.objects().orEmpty()
        .flatMap { it.optJSONArray("ingredients")?.objects().orEmpty() }
    val items = nutritionHeld("items").let { i -> i.keys().asSequence().map { i.getJSONObject(it) }.toList() }
    return nutritionFoods().toList() + photo + items
}

/**
 * The sub-categories of a food the app sent, from the held food (heldFoods) of that id or name (the app sends none of
 * its own from a search).
 */
private fun subCategories(food: JSONObject, foods: List<JSONObject>): List<String> {
    val id = food.optString("food_id")
    val name = food.optString("food_name")
    val held = foods.firstOrNull { h ->
        listOf("nix_item_id", "ndb_no", "food_id").any { h.optString(it).let { v -> v.isNotEmpty() && v == id } } ||
            listOf("food_name", "name").any { name.isNotEmpty() && h.optString(it).equals(name, true) }
    }
    return held?.optJSONArray("food_sub_categories")?.let { c -> (0 until c.length()).map { c.getString(it) } }.orEmpty()
}

/**
 * The goal's progress, for a goal set here ("set_at"): the meals held that were reported since, with a food whose
 * sub-categories name a word of its meal key ("Meals_beans_legumes": beans, legumes); achieved at its final goal.
 * A goal held without the time it was set keeps its progress.
 */
private fun progressed(d: JSONObject, goal: JSONObject): JSONObject {
    val since = goal.optString("set_at").ifEmpty { return goal }
    val words = goal.optString("meal_key").removePrefix("Meals_").split("_")
    val foods = heldFoods()
    val count = d.getJSONArray("meals").objects().count { meal ->
        meal.optString("reported_at") >= since && meal.optJSONArray("food_items")?.objects().orEmpty().any { food ->
            subCategories(food, foods).any { it in words }
        }
    }
    return goal.put("current_goal", count).put("achieved", goal.optInt("final_goal") in 1..count)
}

/** The held goal as the app reads it, with its progress and its snooze date. */
private fun withSnooze(d: JSONObject, goal: JSONObject) = JSONObject(progressed(d, goal).toString()).put("snooze_target_date", d.opt("snooze") ?: JSONObject.NULL)

/**
 * The goal set: the one asked for, or for 0 the catalogue's next after the current one; numbered after the goals held,
 * and due a week after it was set (the goals are weekly). The current goal joins the history.
 */
private fun setGoal(d: JSONObject, asked: Int): JSONObject {
    val current = d.optJSONObject("goal")
    val history = d.optJSONArray("history") ?: JSONArray().also { d.put("history", it) }
    val index = if (asked > 0) mealGoalCatalogue.indexOfFirst { it.getInt("id") == asked }
    else (mealGoalCatalogue.indexOfFirst { it.getInt("id") == current?.optInt("meal_goal_id") } + 1) % mealGoalCatalogue.size
    val offered = mealGoalCatalogue.getOrNull(index)
    val goal = JSONObject().put("_id", history.length() + (if (current != null) 2 else 1)).put("meal_goal_id", offered?.getInt("id") ?: asked)
        .put("meal_key", offered?.getString("meal_key")).put("icon", offered?.getString("icon"))
        .put("current_goal", 0).put("final_goal", offered?.optInt("final_goal") ?: 0).put("achieved", false)
        .put("set_at", now())
        .put("destination_goal_date", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7))))
    if (current != null) d.put("history", JSONArray().put(current).also { a -> for (i in 0 until history.length()) a.put(history.get(i)) })
    d.put("goal", goal)
    return goal
}

fun mealsRoutes() {
    Backend.route("/meals_reporting/get-meals") { call -> meals(call) { JSONObject().put("meals", it.getJSONArray("meals")) } }
    Backend.route("/meals_reporting/set-meals") { call ->
        meals(call) { d ->
            val held = d.getJSONArray("meals")
            val sent = call.body.getJSONArray("meals")
            for (i in 0 until sent.length()) {
                val meal = sent.getJSONObject(i)
                if (meal.optInt("server_id") == 0) meal.put("server_id", nextMealId++)
                (held.length() - 1 downTo 0).filter { held.getJSONObject(it).optInt("server_id") == meal.getInt("server_id") }.forEach { held.remove(it) }
                held.put(meal)
            }
            JSONObject().put("data_array", sent)
        }
    }
    Backend.route("/meals_reporting/delete-meal") { call ->
        meals(call) { d ->
            val held = d.getJSONArray("meals")
            (held.length() - 1 downTo 0).filter { held.getJSONObject(it).optInt("server_id") == call.body.optInt("server_id") }.forEach { held.remove(it) }
            JSONObject()
        }
    }
    Backend.route("/meals_reporting/store-meal-items") { call -> meals(call) { JSONObject() } }
    Backend.route("/user/meals/get-user-goal") { call ->
        meals(call) { d -> JSONObject().put("user_meal_goal", d.optJSONObject("goal")?.let { withSnooze(d, it) } ?: JSONObject.NULL) }
    }
    // the current goal with its snooze date, then the earlier ones
    Backend.route("/user/meals/get-user-goal-history") { call ->
        meals(call) { d ->
            val goals = JSONArray()
            d.optJSONObject("goal")?.let { goals.put(withSnooze(d, it)) }
            d.optJSONArray("history")?.let { for (i in 0 until it.length()) goals.put(it.get(i)) }
            JSONObject().put("meal_goals_history", goals)
        }
    }
    Backend.route("/user/meals/set-user-goal") { call ->
        meals(call) { d -> JSONObject().put("user_meal_goal", setGoal(d, call.body.optInt("meal_goal_id"))) }
    }
    Backend.route("/user/meals/get-snooze-date") { call -> meals(call) { JSONObject().put("snooze_target_date", it.opt("snooze") ?: JSONObject.NULL) } }
    Backend.route("/user/meals/set-snooze-date") { call -> meals(call) { it.put("snooze", call.body.opt("snooze_target_date")); JSONObject() } }
    Backend.route("/tracking-for-success-v2/store-meals-schedule") { call -> meals(call) { it.put("schedule", call.body.getJSONArray("meals")); JSONObject() } }
    Backend.route("/tracking-for-success-v2/get-meals-schedule") { call -> meals(call) { JSONObject().put("meals", it.getJSONArray("schedule")) } }
}
