package backend

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Weight, weight goal and waist endpoints. Per user it holds the reported weights (as the app sends
 * them), one goal in the form the app parses (WeightGoal), planned from the user's weight when a goal
 * weight is set, and the waist measurements.
 */
val weights: MutableMap<String, MutableList<JSONObject>> get() = Backend.held("weights") { java.util.concurrent.ConcurrentHashMap() }
val weightGoals: MutableMap<String, JSONObject> get() = Backend.held("weight_goals") { java.util.concurrent.ConcurrentHashMap() }
val waists: MutableMap<String, MutableList<JSONObject>> get() = Backend.held("waists") { java.util.concurrent.ConcurrentHashMap() }

/** The time now, as the server writes it. */
fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())

private fun <T> ofUser(map: MutableMap<String, T>, call: Backend.Call, create: () -> T): T =
    map.getOrPut(userOf(call)!!.getString("id"), create)

/**
 * The weekly change a weight goal is planned at, in kilograms (the unit the app sends weights in):
 * 0.5 kg a week, a common safe rate of weight loss.
 */
private const val WEEKLY_WEIGHT_GOAL_KG = 0.5

/** The user's latest reported weight, else the weight the user registered with. */
private fun currentWeight(user: JSONObject): Double =
    weights[user.getString("id")]?.maxByOrNull { it.getString("measure_date") }?.getDouble("weight") ?: user.optDouble("weight", 0.0)

/** Sets what the call sends on the user's goal, starting one from the user's latest weight. */
private fun updateGoal(call: Backend.Call, fields: Map<String, String>): JSONObject {
    val user = userOf(call)!!
    val goal = weightGoals.getOrPut(user.getString("id")) {
        JSONObject().put("user_current_weight", currentWeight(user))
            .put("weekly_weight_goal", 0.0).put("maintenance", false).put("enabled", true).put("achieved", false).put("created_at", now())
    }
    fields.forEach { (sent, held) -> if (call.body.has(sent)) goal.put(held, call.body.get(sent)) }
    return goal.put("updated_at", now())
}

/**
 * A goal weight sent starts a new goal from the user's current weight: enabled, with the weekly goal
 * and the date (server date format) by which the weight to lose is lost at that weekly goal.
 */
private fun planGoal(call: Backend.Call, goal: JSONObject): JSONObject {
    if (!call.body.has("weight_goal")) return goal
    val current = currentWeight(userOf(call)!!)
    val weeks = ceil(abs(current - goal.getDouble("weight_goal")) / WEEKLY_WEIGHT_GOAL_KG).toInt()
    val date = Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, weeks) }.time
    return goal.put("user_current_weight", current).put("weekly_weight_goal", WEEKLY_WEIGHT_GOAL_KG).put("enabled", true).put("achieved", false)
        .put("destination_goal_date", SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date)).put("created_at", now())
}

fun weightRoutes() {
    Backend.route("/user/weight") { call ->
        unauthorized(call) ?: run {
            ofUser(weights, call) { mutableListOf() }.add(call.body)
            JSONObject().put("status", "success")
        }
    }
    Backend.route("/user/weight/history") { call ->
        unauthorized(call) ?: JSONObject().put("history", JSONArray(ofUser(weights, call) { mutableListOf() }.sortedBy { it.getString("measure_date") }))
    }
    Backend.route("/user/weight/get-user-goal") { call ->
        unauthorized(call) ?: weightGoals[userOf(call)!!.getString("id")]?.let { JSONObject(it.toString()).put("success", true) }
            ?: JSONObject().put("success", false)
    }
    Backend.route("/user/weight/set-user-goal") { call ->
        unauthorized(call) ?: planGoal(call, updateGoal(call, mapOf("weight_goal" to "weight_goal", "snooze_date" to "snooze_target_date", "maintenance" to "maintenance")))
    }
    Backend.route("/user/weight/set-user-goal-status") { call ->
        unauthorized(call) ?: updateGoal(call, mapOf("achieved" to "achieved", "snooze_date" to "snooze_target_date")).put("enabled", false)
    }
    Backend.route("/user/weight/get-wlp") { call ->
        unauthorized(call) ?: JSONObject().put("data_array", JSONArray(listOfNotNull(weightGoals[userOf(call)!!.getString("id")])))
    }
    Backend.route("/user/circumference/save") { call ->
        unauthorized(call) ?: run {
            val held = ofUser(waists, call) { mutableListOf() }
            val sent = call.body.getJSONArray("circumferences")
            for (i in 0 until sent.length()) held.add(sent.getJSONObject(i))
            JSONObject().put("status", "success")
        }
    }
    Backend.route("/user/circumference/get") { call ->
        unauthorized(call) ?: run {
            val from = call.body.optString("from")
            val to = call.body.optString("to") + " 23:59:59"
            val inRange = ofUser(waists, call) { mutableListOf() }.filter { it.getString("measure_time").let { t -> t >= from && t <= to } }
            JSONObject().put("circumferences", JSONArray(inRange.sortedByDescending { it.getString("measure_time") }))
        }
    }
}
