package backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The activity endpoints: the days of activity the app syncs (/user/activity2), held per user by
 * date and given back as the user's progress, each with the start of its week; the user's weekly
 * plan and the plans by id, which tests put in.
 */
val activityDays: MutableMap<String, MutableMap<String, JSONObject>> get() = Backend.held("activity_days") { ConcurrentHashMap() }

/** The weeks of the user's plan (WeekPlan JSON: start, end, goal, program ...). */
var activityPlan: JSONArray
    get() = Backend.held("activity_plan") { JSONArray() }
    set(value) { Backend.data["activity_plan"] = value }

/** The plans by id, as GET /app/activity-plan/{id} answers them. */
val activityPlans: MutableMap<String, JSONObject> get() = Backend.held("activity_plans") { ConcurrentHashMap() }

/** The first day of the day's week ("yyyy-MM-dd"): Monday for a user whose weeks start on Monday (iso_fdow 1), else Sunday. */
private fun weekStart(user: JSONObject, date: String): String {
    val day = java.time.LocalDate.parse(date.take(10))
    val first = if (user.optInt("iso_fdow", 1) == 1) java.time.DayOfWeek.MONDAY else java.time.DayOfWeek.SUNDAY
    return day.with(java.time.temporal.TemporalAdjusters.previousOrSame(first)).toString()
}

fun activityRoutes() {
    Backend.route("/user/activity2") { call ->
        val user = userOf(call) ?: return@route error(7015)
        val days = activityDays.getOrPut(user.getString("user_name")) { ConcurrentHashMap() }
        val sent = call.body.getJSONArray("days_activity")
        for (i in 0 until sent.length()) sent.getJSONObject(i).let { days[it.getString("date")] = it }
        JSONObject()
            .put("user", JSONObject().put("latest_sync_date", java.time.LocalDateTime.now().toString().replace('T', ' ').take(19))
                .put("access_token", call.token).put("is_new", 0))
            .put("context", JSONObject().put("pd_score", JSONObject().put("recalculated", 0)).put("plan_changed", 0))
    }
    Backend.route("/user/activity-plan") { call -> unauthorized(call) ?: JSONObject().put("data_array", activityPlan) }
    Backend.route("/user/activity-progress") { call ->
        val user = userOf(call) ?: return@route error(7015)
        val days = activityDays[user.getString("user_name")].orEmpty().toSortedMap(reverseOrder()).values
        JSONObject().put("data_array", JSONArray(days.map { JSONObject(it.toString()).put("record_week_start_date", weekStart(user, it.getString("date"))) }))
    }
    Backend.route("/app/activity-plan/*") { call ->
        unauthorized(call) ?: activityPlans[call.path.substringAfterLast("/")]?.let { JSONObject().put("activity_plan", it) } ?: error(7007)
    }
}
