package backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The visit-detection SDK's server (its "pilgrim_base_url"): form posts carrying consumerKey,
 * consumerSecret and userInfo, answered as {"response": {...}}. It answers the user state it holds
 * for the consumer's user with the components changed since it last answered, turns a stop into a
 * visit at the place it holds for the location sent, and keeps the visits.
 */
val pilgrimConsumers: MutableMap<String, String> get() = Backend.held("pilgrim_consumers") { ConcurrentHashMap() }

/** The user state (movement, motion, locationPermission ...) answered for each user id. */
val pilgrimUserStates: MutableMap<String, JSONObject> get() = Backend.held("pilgrim_user_states") { ConcurrentHashMap() }

/** The user state last answered to each user id, which the next answer's changes are counted from. */
private val pilgrimAnsweredStates: MutableMap<String, JSONObject> get() = Backend.held("pilgrim_answered_states") { ConcurrentHashMap() }

/**
 * The places a stop can be at: "lat", "lng", "radius" (metres, 100 if none), "venue" (the SDK's Venue: id, name,
 * categories) and "locationType" (VENUE if none; HOME or WORK).
 */
val pilgrimPlaces: MutableList<JSONObject> get() = Backend.held("pilgrim_places") { java.util.Collections.synchronizedList(mutableListOf()) }

/** The visits made from stops and the ones the SDK sent (each with its visitId). */
val pilgrimVisits: MutableList<JSONObject> get() = Backend.held("pilgrim_visits") { java.util.Collections.synchronizedList(mutableListOf()) }

/** Metres between two points (haversine). */
private fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2).let { it * it } + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
    return 2 * 6_371_000 * Math.asin(Math.sqrt(a))
}

private val stateComponents = listOf("movement" to "MOVEMENT", "motion" to "MOTION", "locationPermission" to "LOCATION_PERMISSION",
    "bluetoothEnabled" to "BLUETOOTH_ENABLED", "locationEnabled" to "LOCATION_ENABLED", "locationContinuity" to "LOCATION_CONTINUITY",
    "locationSignal" to "LOCATION_SIGNAL")

private fun consumer(call: Backend.Call): Boolean = pilgrimConsumers[call.body.optString("consumerKey")] == call.body.optString("consumerSecret")

private fun userIdOf(call: Backend.Call): String =
    call.body.optString("userInfo").takeIf { it.startsWith("{") }?.let { JSONObject(it).optString("userId") } ?: ""

private fun response(payload: JSONObject) = JSONObject().put("response", payload)

fun pilgrimRoutes() {
    Backend.route("/userstates") { call ->
        if (!consumer(call)) return@route Backend.Reply(401)
        val state = pilgrimUserStates[userIdOf(call)] ?: return@route response(JSONObject())
        val answered = pilgrimAnsweredStates.put(userIdOf(call), JSONObject(state.toString()))
        val changed = stateComponents.filter { (field, _) -> state.has(field) && state.opt(field).toString() != answered?.opt(field)?.toString() }
        response(JSONObject().put("state", state).put("matchedTrigger", changed.isNotEmpty()).put("changeEvents", JSONArray(changed.map { it.second })))
    }
    // a stop: the visit is at the nearest held place whose radius takes in the location sent ("ll"), else at no venue
    Backend.route("/search") { call ->
        if (!consumer(call)) return@route Backend.Reply(401)
        val (lat, lng) = call.body.getString("ll").split(",").map { it.trim().toDouble() }
        val near = pilgrimPlaces.map { it to metres(lat, lng, it.getDouble("lat"), it.getDouble("lng")) }
            .filter { (place, distance) -> distance <= place.optDouble("radius", 100.0) }.sortedBy { it.second }
        val visitId = "visit-" + java.util.UUID.randomUUID()
        val top = near.firstOrNull()
        pilgrimVisits.add(JSONObject().put("visitId", visitId).put("venueId", top?.first?.getJSONObject("venue")?.optString("id"))
            .put("ll", call.body.getString("ll")).put("arrival", call.body.optString("timestamp")))
        response(JSONObject().put("pilgrimVisitId", visitId).put("matchedTrigger", top != null)
            .put("topVenue", top?.first?.getJSONObject("venue")).put("otherPossibleVenues", JSONArray(near.drop(1).map { it.first.getJSONObject("venue") }))
            .put("locationType", top?.first?.optString("locationType", "VENUE") ?: "UNKNOWN")
            // high within half the place's radius, medium beyond it
            .put("confidence", top?.let { (place, distance) -> if (distance <= place.optDouble("radius", 100.0) / 2) "HIGH" else "MEDIUM" } ?: "NONE"))
    }
    Backend.route("/visits") { call ->
        if (!consumer(call)) return@route Backend.Reply(401)
        pilgrimVisits.add(call.body)
        response(JSONObject().put("pilgrimVisitId", call.body.optString("visitId")))
    }
}
