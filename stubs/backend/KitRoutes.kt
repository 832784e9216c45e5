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
            // the consent asked for (the id the app keeps from the login's DIGITAL_CONSENT feature), else the one the user approved
            val id = if (call.body.has("consent_id")) call.body.optInt("consent_id") else user.optInt("consent_id", 1)
            // the version, status and time held are of the consent the user approved: another consent is not signed yet
            val signed = if (user.has("consent_id") && user.optInt("consent_id") != id) JSONObject() else user
            JSONObject().put("consent_id", id).put("consent_version", signed.optInt("consent_version"))
                .put("latest_consent_version", user.optInt("latest_consent_version", 1)).put("consent_status", signed.optInt("consent_status"))
                .put("consent_timestamp", signed.optString("consent_timestamp")).put("links", user.optJSONObject("consent_links") ?: JSONObject())
                // acknowledged once the user approved the current version
                .put("consent_acknowledged", signed.optInt("acknowledged_consent_version") == user.optInt("latest_consent_version", 1))
        }
    }
    Backend.route("/user/consent/approve") { call ->
        onUser(call) { user ->
            user.put("consent_id", call.body.optInt("consent_id")).put("consent_version", call.body.optInt("consent_version"))
                .put("consent_timestamp", call.body.optString("consent_timestamp")).put("consent_status", 1)
            // the consent shown is the current version: approving it, or acknowledging it, acknowledges that version
            if (call.body.optBoolean("acknowledge_consent") || user.optInt("consent_version") >= user.optInt("latest_consent_version", 1))
                user.put("acknowledged_consent_version", user.optInt("latest_consent_version", 1))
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
        onUser(call) { user -> healthReport(user, "%04d-%02d".format(call.body.optInt("year"), call.body.optInt("month"))) }
    }
}

/** The month's report ("2026-03"): the user's weights and glucose readings held for that month, as a one-page PDF. */
private fun healthReport(user: JSONObject, month: String): String {
    val weighed = weights[user.getString("id")].orEmpty().filter { it.optString("measure_date").startsWith(month) }
        .sortedBy { it.getString("measure_date") }.map { it.getDouble("weight") }
    val readings = bgmMeasurements[user.getString("id")].orEmpty().filter { it.optString("measure_time").startsWith(month) }
        .map { it.getDouble("bgm_measure") }
    return pdf(listOf(
        "Health report $month",
        "${user.optString("first_name")} ${user.optString("last_name")}",
        if (weighed.isEmpty()) "Weight: no measurements"
        else "Weight: ${weighed.size} measurements, from %.1f to %.1f kg".format(weighed.first(), weighed.last()),
        if (readings.isEmpty()) "Glucose: no readings"
        else "Glucose: ${readings.size} readings, average %.0f mg/dL".format(readings.average()),
    ))
}

/** A PDF 1.4 file of one letter-size page showing the lines in Helvetica, with its cross-reference table. */
private fun pdf(lines: List<String>): String {
    val text = lines.joinToString(" 0 -20 Td ") { line ->
        "(" + line.map { if (it.code in 32..126) it else '?' }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj"
    }
    val content = "BT /F1 14 Tf 72 720 Td $text ET"
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${content.length} >>\nstream\n$content\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString()
}
