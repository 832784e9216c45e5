package backend

import backend.Backend.Call
import org.json.JSONArray
import org.json.JSONObject

/**
 * The jobs that pushes start: per user name the calendar the app last sent, the acknowledgements
 * it sent and its permissions as last reported.
 */
fun pushData(userName: String): JSONObject =
    Backend.held<MutableMap<String, JSONObject>>("push_users") { java.util.concurrent.ConcurrentHashMap() }.getOrPut(userName) {
        JSONObject().put("calendar", JSONArray()).put("acknowledged", JSONArray()).put("permissions", JSONObject())
    }

private fun push(call: Call, keep: (JSONObject) -> Unit): Any =
    unauthorized(call) ?: synchronized(Backend) { keep(pushData(userOf(call)!!.getString("user_name"))); JSONObject().put("status", "success") }

fun pushRoutes() {
    Backend.route("/user/calendar/events") { call -> push(call) { it.put("calendar", call.body.opt("calendar")) } }
    Backend.route("/user/acknowledgement/received") { call -> push(call) { it.getJSONArray("acknowledged").put(call.body.getString("type")) } }
    Backend.route("/app/configuration/permissions") { call ->
        push(call) { held -> call.body.getJSONObject("permissions").let { p -> p.keys().forEach { held.getJSONObject("permissions").put(it, p.get(it)) } } }
    }
}
