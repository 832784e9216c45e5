package backend

import backend.Backend.Call
import org.json.JSONArray
import org.json.JSONObject

/** Meals: per user name the reported meals (each with its server_id), the meal goal, its snooze date and the meals schedule. */
fun mealsData(userName: String): JSONObject =
    Backend.held<MutableMap<String, JSONObject>>("meals_users") { java.util.concurrent.ConcurrentHashMap() }.getOrPut(userName) {
        JSONObject().put("meals", JSONArray()).put("schedule", JSONArray())
    }

private fun meals(call: Call, answer: (JSONObject) -> Any): Any =
    unauthorized(call) ?: synchronized(Backend) { answer(mealsData(userOf(call)!!.getString("user_name"))) }

private var nextMealId = 1000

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
    Backend.route("/user/meals/get-user-goal") { call -> meals(call) { JSONObject().put("user_meal_goal", it.optJSONObject("goal") ?: JSONObject.NULL) } }
    Backend.route("/user/meals/set-user-goal") { call ->
        meals(call) { it.put("goal", JSONObject().put("_id", 1).put("meal_goal_id", call.body.optInt("meal_goal_id"))); JSONObject().put("user_meal_goal", it.getJSONObject("goal")) }
    }
    Backend.route("/user/meals/get-snooze-date") { call -> meals(call) { JSONObject().put("snooze_target_date", it.opt("snooze") ?: JSONObject.NULL) } }
    Backend.route("/user/meals/set-snooze-date") { call -> meals(call) { it.put("snooze", call.body.opt("snooze_target_date")); JSONObject() } }
    Backend.route("/tracking-for-success-v2/store-meals-schedule") { call -> meals(call) { it.put("schedule", call.body.getJSONArray("meals")); JSONObject() } }
    Backend.route("/tracking-for-success-v2/get-meals-schedule") { call -> meals(call) { JSONObject().put("meals", it.getJSONArray("schedule")) } }
}
