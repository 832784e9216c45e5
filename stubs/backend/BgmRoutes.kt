package backend

import org.json.JSONArray
import org.json.JSONObject

/**
 * Blood glucose endpoints. Per user it holds the BGM profile (the fields the app stores) and the
 * measurements in the form the app parses (BgmMeasurement.parse), each with a server id.
 */
val bgmProfiles: MutableMap<String, JSONObject> get() = Backend.held("bgm_profiles") { java.util.concurrent.ConcurrentHashMap() }
val bgmMeasurements: MutableMap<String, MutableList<JSONObject>> get() = Backend.held("bgm_measurements") { java.util.concurrent.ConcurrentHashMap() }

private fun measurementsOf(call: Backend.Call) = bgmMeasurements.getOrPut(userOf(call)!!.getString("id")) { mutableListOf() }

fun bgmRoutes() {
    Backend.route("/medication/bgm-profile/store") { call ->
        unauthorized(call) ?: run {
            val profile = bgmProfiles.getOrPut(userOf(call)!!.getString("id")) { JSONObject() }
            call.body.keys().forEach { if (it != "access_token") profile.put(it, call.body.get(it)) }
            JSONObject().put("status", "success")
        }
    }
    Backend.route("/medication/bgm-measurements/get") { call ->
        unauthorized(call) ?: JSONObject().put("data_array", JSONArray(measurementsOf(call).sortedBy { it.getString("measure_time") }))
    }
    Backend.route("/medication/bgm-measurements/store") { call ->
        unauthorized(call) ?: run {
            val held = measurementsOf(call)
            val sent = call.body.getJSONArray("measurements")
            val stored = JSONArray()
            for (i in 0 until sent.length()) {
                val m = sent.getJSONObject(i)
                held.removeAll { m.has("id") && it.getInt("id") == m.getInt("id") }
                if (!m.has("id")) m.put("id", (held.maxOfOrNull { it.getInt("id") } ?: 0) + 1)
                held.add(m)
                stored.put(m)
            }
            JSONObject().put("data_array", stored)
        }
    }
    Backend.route("/medication/bgm-measurements/delete") { call ->
        unauthorized(call) ?: run {
            measurementsOf(call).removeAll { it.getInt("id") == call.body.getInt("measurement_id") }
            JSONObject().put("status", "success")
        }
    }
    Backend.route("/medication/bgm-measurements/get/averages") { call ->
        unauthorized(call) ?: run {
            // Mean of the readings between the dates, per time-of-day step ("HH:mm")
            val from = call.body.getString("start_date")
            val to = call.body.getString("end_date") + " 23:59:59"
            val step = call.body.optInt("steps_minutes", 30)
            val points = measurementsOf(call).filter { it.getString("measure_time").let { t -> t >= from && t <= to } }
                .groupBy {
                    val (h, m) = it.getString("measure_time").substring(11, 16).split(":").map(String::toInt)
                    (h * 60 + m) / step * step
                }.toSortedMap().map { (minute, list) ->
                    JSONObject().put("time", "%02d:%02d".format(minute / 60, minute % 60))
                        .put("glucose_measurement", list.map { it.getDouble("bgm_measure") }.average())
                }
            JSONObject().put("data_points", JSONArray(points))
        }
    }
}
