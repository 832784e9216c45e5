package backend

import org.json.JSONObject

/**
 * The kit's account and configuration endpoints: the device configuration (non-secured and, with a
 * valid token, secured), the consent, the profile fields, password, language, units and text size.
 * Each change is kept on the user that the token belongs to; the health report is a PDF of the asked month.
 */
var config: JSONObject
    get() = Backend.held("config") { JSONObject() }
    set(value) { Backend.data["config"] = value }

/** The config's parts that only a logged-in user receives (logFiles, dalnoVia, pilgrim ...). */
var secureConfig: JSONObject
    get() = Backend.held("secure_config") { JSONObject() }
    set(value) { Backend.data["secure_config"] = value }

private val success get() = JSONObject().put("status", "success")

/** Runs the change on the caller's user, or answers the unauthorized error. */
private fun onUser(call: Backend.Call, change: (JSONObject) -> Any): Any = userOf(call)?.let(change) ?: unauthorized(call)!!

fun kitRoutes() {
    Backend.route("/config/non-secured") { config }
    Backend.route("/config/secured") { call -> onUser(call) { JSONObject(config.toString()).also { c -> secureConfig.keys().forEach { c.put(it, secureConfig.get(it)) } } } }
    Backend.route("/user/consent/last-version-signed") { call ->
        onUser(call) { user ->
            JSONObject().put("consent_id", user.optInt("consent_id", 1)).put("consent_version", user.optInt("consent_version"))
                .put("latest_consent_version", user.optInt("latest_consent_version", 1)).put("consent_status", user.optInt("consent_status"))
                .put("consent_timestamp", user.optString("consent_timestamp")).put("links", user.optJSONObject("consent_links") ?: JSONObject())
        }
    }
    Backend.route("/user/consent/approve") { call ->
        onUser(call) { user ->
            user.put("consent_id", call.body.optInt("consent_id")).put("consent_version", call.body.optInt("consent_version"))
                .put("consent_timestamp", call.body.optString("consent_timestamp")).put("consent_status", 1)
            success
        }
    }
    Backend.route("/user/set-user-personalized-data") { call ->
        onUser(call) { user ->
            listOf("first_name", "last_name", "email", "phone", "gender", "date_of_birth", "initial_weight", "bmi", "zip_code", "circumference")
                .filter { call.body.has(it) }.forEach { user.put(it, call.body.get(it)) }
            success
        }
    }
    Backend.route("/user/change-user-password") { call ->
        onUser(call) { user ->
            if (user.getString("password") != call.body.optString("old_password")) error(7013)
            else { user.put("password", call.body.getString("new_password")); success }
        }
    }
    Backend.route("/user/update/language") { call -> onUser(call) { user -> user.put("language_id", call.body.optString("language_id")); success } }
    Backend.route("/user/update/unit-system") { call -> onUser(call) { user -> user.put("unit_type_id", call.body.optString("unit_system_id").toInt()); success } }
    Backend.route("/user/set-text-size") { call -> onUser(call) { user -> user.put("text_size", call.body.optInt("text_size")); success } }
    Backend.route("/user/v-2/personal-night-measurement/*") { call -> onUser(call) { user -> user.put("night_measurement", call.body.optString("night_measurement")); success } }
    // a web page the in-app web view shows (lessons, help centre, surveys)
    Backend.route("/pages/*") { call -> "<html><body>${call.path}</body></html>" }
    Backend.route("/user/health-report/download") { call ->
        onUser(call) { "%PDF-1.4\n% health report ${call.body.optInt("year")}-${call.body.optInt("month")}\n%%EOF\n" }
    }
}
