package backend

import org.json.JSONArray
import org.json.JSONObject

/**
 * The account screens' endpoints beside the kit's: the user's health conditions, and which of the
 * user's contacts (e-mail, phone) are validated. Each is kept on the user that the token belongs to.
 */
fun accountRoutes() {
    Backend.route("/auth/v-2/health-conditions/store/*") { call ->
        userOf(call)?.let { user ->
            user.put("health_conditions", JSONArray(call.body.get("health_conditions").toString()))
            JSONObject().put("status", "success")
        } ?: unauthorized(call)!!
    }
    Backend.route("/user/get-validated-communication-method") { call ->
        userOf(call)?.let { user ->
            JSONObject().put("data_array", user.optJSONArray("validated_communication") ?: JSONArray())
        } ?: unauthorized(call)!!
    }
}
