package backend

import backend.Backend.Call
import org.json.JSONArray
import org.json.JSONObject

/**
 * Notifications: the client-side notification configuration (tests put theirs in), and per user
 * name the reported notification statuses, the history by type, likes and bed times.
 */
var notificationsConfiguration: JSONObject
    get() = Backend.held("notifications_configuration") { JSONObject() }
    set(value) { Backend.data["notifications_configuration"] = value }

fun notificationsData(userName: String): JSONObject =
    Backend.held<MutableMap<String, JSONObject>>("notifications_users") { java.util.concurrent.ConcurrentHashMap() }.getOrPut(userName) {
        JSONObject().put("reported", JSONObject()).put("history", JSONObject()).put("likes", JSONObject()).put("bed_times", JSONObject())
    }

private fun notifications(call: Call, answer: (JSONObject) -> Any): Any =
    unauthorized(call) ?: synchronized(Backend) { answer(notificationsData(userOf(call)!!.getString("user_name"))) }

fun notificationsRoutes() {
    Backend.route("/app/v-2/get-config/10") { notificationsConfiguration }
    Backend.route("/user/app/notifications/save") { call ->
        notifications(call) { d ->
            val sent = JSONArray()
            val items = call.body.getJSONArray("notifications")
            for (i in 0 until items.length()) items.getJSONObject(i).let {
                d.getJSONObject("reported").put(it.getString("id"), it)
                sent.put(JSONObject().put("id", it.getInt("id")))
            }
            JSONObject().put("sent", sent)
        }
    }
    Backend.route("/notification/get/*") { call ->
        notifications(call) { d ->
            val type = call.path.removePrefix("/notification/get/")
            val history = d.getJSONObject("history")
            if (type == "all") history else JSONObject().put(type, history.optJSONObject(type) ?: JSONObject().put("data", JSONArray()))
        }
    }
    Backend.route("/notification/set/like") { call -> notifications(call) { it.getJSONObject("likes").put(call.body.optString("notification_id"), call.body.opt("like_status")); JSONObject() } }
    Backend.route("/notification/smart-client/update") { call -> notifications(call) { JSONObject() } }
    Backend.route("/user/v-2/personal-bed-times/*") { call -> notifications(call) { it.put("bed_times", call.body); JSONObject() } }
}
