package backend

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Glucose sensor (CGM) endpoints, and the Terra hub that the Terra SDK reaches through its host
 * settings. Per app user it holds the sensor (the fields UserSensorModel reads) and the reminder
 * schedules; per Terra key the app user it was issued to; per device the Terra users and the
 * sensor readings Terra received.
 */
val cgmSensors: MutableMap<String, JSONObject> get() = Backend.held("cgm_sensors") { java.util.concurrent.ConcurrentHashMap() }
val cgmSchedules: MutableMap<String, JSONArray> get() = Backend.held("cgm_schedules") { java.util.concurrent.ConcurrentHashMap() }
val terraKeys: MutableMap<String, String> get() = Backend.held("terra_keys") { java.util.concurrent.ConcurrentHashMap() }
val terraUsers: MutableMap<String, MutableList<JSONObject>> get() = Backend.held("terra_users") { java.util.concurrent.ConcurrentHashMap() }
val terraReadings: MutableList<JSONObject> get() = Backend.held("terra_readings") { java.util.Collections.synchronizedList(mutableListOf()) }

private const val SENSOR_DAYS = 14

private fun idOf(call: Backend.Call) = userOf(call)!!.getString("id")

/** The device the SDK names, less the suffix it adds per source (gsdk, sfsl). */
private fun deviceOf(call: Backend.Call) = call.query["resource_user_identifier"].orEmpty().removeSuffix("gsdk").removeSuffix("sfsl")

fun glucoseRoutes() {
    Backend.route("/auth/key/dalnorex") { call ->
        unauthorized(call) ?: run {
            val key = "terra-" + UUID.randomUUID()
            terraKeys[key] = idOf(call)
            JSONObject().put("token", key)
        }
    }
    Backend.route("/medication/cgm/get-user-sensor-data") { call -> unauthorized(call) ?: (cgmSensors[idOf(call)] ?: JSONObject()) }
    Backend.route("/medication/cgm/set-user-sensor-data") { call ->
        unauthorized(call) ?: run {
            val sensor = cgmSensors.getOrPut(idOf(call)) { JSONObject() }
            call.body.keys().forEach { if (it != "access_token") sensor.put(it, call.body.get(it)) }
            JSONObject().put("status", "success")
        }
    }
    Backend.route("/api/cgm-domain/notification-schedules") { call ->
        unauthorized(call) ?: run {
            val held = cgmSchedules.getOrPut(idOf(call)) { JSONArray() }
            val sent = call.body.optJSONArray("schedules") ?: return@run JSONObject().put("schedules", held)
            for (i in 0 until sent.length()) {
                val schedule = sent.getJSONObject(i)
                val same = (0 until held.length()).firstOrNull { held.getJSONObject(it).getInt("notification_type_id") == schedule.getInt("notification_type_id") }
                if (same != null) held.put(same, schedule) else held.put(schedule)
            }
            JSONObject().put("status", "success")
        }
    }

    // The Terra hub
    Backend.route("/v2/auth/initSDK") { call ->
        if (call.headers["dev-id"].isNullOrEmpty()) return@route JSONObject().put("status", "error").put("message", "no dev-id")
        val users = terraUsers[deviceOf(call)].orEmpty().map { JSONObject().put("user_id", it.getString("user_id")).put("resource", it.getString("resource")) }
        JSONObject().put("status", "success").put("full_scopes", "11111").put("scopes", "11111")
            .put("webhook_intervals", JSONArray(listOf(20, 480, 480, 480, 480))).put("users", JSONArray(users))
    }
    Backend.route("/v2/auth/authenticateSDKUser") { call ->
        val appUser = terraKeys[call.headers["token"]] ?: return@route JSONObject().put("message", "invalid token")
        val user = JSONObject().put("user_id", UUID.randomUUID().toString()).put("resource", call.query["resource"].orEmpty().uppercase())
            .put("reference_id", call.query["reference_id"] ?: appUser).put("app_user", appUser)
        terraUsers.getOrPut(deviceOf(call)) { mutableListOf() }.add(user)
        JSONObject().put("user_id", user.getString("user_id")).put("reference_id", user.getString("reference_id"))
    }
    Backend.route("/v2/freestylelibresdk/readings") { call ->
        val user = terraUsers[deviceOf(call)].orEmpty().lastOrNull { it.getString("resource") == "FREESTYLELIBRESDK" }
            ?: return@route Backend.Reply(401, JSONObject().put("message", "unknown device"))
        terraReadings.add(call.body)
        // The sensor started age minutes ago and lasts SENSOR_DAYS days
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val started = Date(System.currentTimeMillis() - call.body.getLong("age") * 60_000)
        val serial = call.body.getString("serial")
        cgmSensors[user.getString("app_user")] = JSONObject().put("cgm_id", 1).put("cgm", "FreeStyle Libre").put("key", serial)
            .put("start_date", day.format(started)).put("end_date", day.format(Date(started.time + SENSOR_DAYS * 86_400_000L)))
            .put("lifetime_days", SENSOR_DAYS)
        JSONObject().put("sensor_state", "READY").put("status", "success").put("serial_number", serial)
    }
    // The hooks that Terra's workers push health-platform data to
    Backend.route("/v2/hooks/*") { call ->
        if (call.headers["dev-id"].isNullOrEmpty()) Backend.Reply(401, JSONObject().put("message", "no dev-id"))
        else JSONObject().put("status", "success")
    }
}
