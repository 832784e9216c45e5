package backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The visit-detection SDK's server (its "pilgrim_base_url"): form posts carrying consumerKey,
 * consumerSecret and userInfo, answered as {"response": {...}}. It answers the user state it holds
 * for the consumer's user and keeps the visits it is sent.
 */
val pilgrimConsumers: MutableMap<String, String> get() = Backend.held("pilgrim_consumers") { ConcurrentHashMap() }

/** The user state (movement, motion, locationPermission ...) answered for each user id. */
val pilgrimUserStates: MutableMap<String, JSONObject> get() = Backend.held("pilgrim_user_states") { ConcurrentHashMap() }

val pilgrimVisits: MutableList<JSONObject> get() = Backend.held("pilgrim_visits") { java.util.Collections.synchronizedList(mutableListOf()) }

private fun consumer(call: Backend.Call): Boolean = pilgrimConsumers[call.body.optString("consumerKey")] == call.body.optString("consumerSecret")

private fun userIdOf(call: Backend.Call): String =
    call.body.optString("userInfo").takeIf { it.startsWith("{") }?.let { JSONObject(it).optString("userId") } ?: ""

private fun response(payload: JSONObject) = JSONObject().put("response", payload)

fun pilgrimRoutes() {
    Backend.route("/userstates") { call ->
        if (!consumer(call)) return@route Backend.Reply(401)
        val state = pilgrimUserStates[userIdOf(call)] ?: return@route response(JSONObject())
        response(JSONObject().put("state", state).put("matchedTrigger", true).put("changeEvents", JSONArray().put("MOVEMENT")))
    }
    Backend.route("/visits") { call ->
        if (!consumer(call)) return@route Backend.Reply(401)
        pilgrimVisits.add(call.body)
        response(JSONObject().put("pilgrimVisitId", call.body.optString("visitId")))
    }
}
