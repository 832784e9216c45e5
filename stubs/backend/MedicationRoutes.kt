package backend

import backend.Backend.Call
import org.json.JSONArray
import org.json.JSONObject

/**
 * Medications: the catalogue that /medication/get searches, and per user name the medications,
 * reports, schedule and dosage updates, goals and the health profile, as the app's parsers read them.
 */
val medicationCatalogue: MutableList<JSONObject> get() = Backend.held("medication_catalogue") { java.util.Collections.synchronizedList(mutableListOf()) }

fun medicationData(userName: String): JSONObject =
    Backend.held<MutableMap<String, JSONObject>>("medication_users") { java.util.concurrent.ConcurrentHashMap() }.getOrPut(userName) {
        JSONObject().put("medications", JSONArray()).put("reports", JSONArray()).put("schedule_updates", JSONArray())
            .put("dosage_updates", JSONArray()).put("goals", JSONArray()).put("achieved_goals", JSONArray()).put("health_profile", JSONObject())
    }

private fun medication(call: Call, answer: (JSONObject) -> Any): Any =
    unauthorized(call) ?: synchronized(Backend) { answer(medicationData(userOf(call)!!.getString("user_name"))) }

/** Adds the call's items to the held array; items with the same values under [key] replace older ones. */
private fun JSONObject.store(name: String, items: JSONArray, vararg key: String): JSONArray {
    val held = getJSONArray(name)
    for (i in 0 until items.length()) {
        val item = items.getJSONObject(i)
        (held.length() - 1 downTo 0).filter { j -> key.isNotEmpty() && key.all { held.getJSONObject(j).opt(it)?.toString() == item.opt(it)?.toString() } }
            .forEach { held.remove(it) }
        held.put(item)
    }
    return items
}

fun medicationRoutes() {
    Backend.route("/medication/get") { call ->
        medication(call) {
            val input = call.body.optString("input")
            JSONObject().put("data_array", JSONArray(medicationCatalogue.filter { it.optString("name").contains(input, true) }))
        }
    }
    Backend.route("/medication/get-user-medications") { call -> medication(call) { JSONObject().put("medications", it.getJSONArray("medications")) } }
    Backend.route("/medication/disable-user-medications") { call ->
        medication(call) { d ->
            val meds = d.getJSONArray("medications")
            (meds.length() - 1 downTo 0).filter { meds.getJSONObject(it).optInt("medication_id") == call.body.optInt("medication_id") }.forEach { meds.remove(it) }
            JSONObject()
        }
    }
    Backend.route("/medication/health-profile/get") { call -> medication(call) { it.getJSONObject("health_profile") } }
    Backend.route("/medication/health-profile/store") { call ->
        medication(call) { d -> call.body.keys().forEach { if (it != "access_token") d.getJSONObject("health_profile").put(it, call.body.get(it)) }; JSONObject() }
    }
    Backend.route("/medication/health-profile/delete") { call -> medication(call) { d -> d.put("health_profile", JSONObject()); JSONObject() } }
    Backend.route("/medication/medication-reports/get") { call ->
        medication(call) { JSONObject().put("reports", it["reports"]).put("schedule_updates", it["schedule_updates"]).put("dosage_updates", it["dosage_updates"]) }
    }
    Backend.route("/medication/medication-reports/store") { call ->
        medication(call) { d ->
            val items = call.body.getJSONArray("items")
            for (i in 0 until items.length()) items.getJSONObject(i).let { if (!it.has("id")) it.put("id", d.getJSONArray("reports").length() + 1 + i) }
            JSONObject().put("data_array", d.store("reports", items, "medication_id", "reported_for", "time"))
        }
    }
    Backend.route("/medication/schedules/store") { call -> medication(call) { d -> d.store("schedule_updates", call.body.getJSONArray("items")); JSONObject() } }
    Backend.route("/medication/medication-profiles/store") { call -> medication(call) { d -> d.store("dosage_updates", call.body.getJSONArray("items")); JSONObject() } }
    Backend.route("/medication/medication-goals/store") { call ->
        medication(call) { d -> d.store("achieved_goals", call.body.getJSONArray("items"), "date", "goal_type"); JSONObject() }
    }
    Backend.route("/medication/medication-goals/get-user-goals") { call -> medication(call) { JSONObject().put("goals", it["goals"]) } }
    Backend.route("/medication/medication-goals/get-achieved-goals") { call -> medication(call) { JSONObject().put("goals", it["achieved_goals"]) } }
}
