package backend

import org.json.JSONArray
import org.json.JSONObject

/**
 * The core's endpoints: device configuration, user state, status bits, open features and the
 * localization dictionary. A dictionary is held per "content type/language" as the array of
 * {"Label name", "Male", "Female"} entries that the app keeps, its last entry's "Male" the version.
 */
val dictionaries: MutableMap<String, JSONArray> get() = Backend.held("dictionaries") {
    java.util.concurrent.ConcurrentHashMap<String, JSONArray>().apply {
        // What it holds from the start: the English dictionaries the app ships, logged out
        // (content type 0) and logged in (content type 1)
        mapOf("0/2" to "Bootstrap", "1/2" to "Evvolor").forEach { (path, name) ->
            java.io.File("src/main/localization/localizationFile${name}En.json").takeIf { it.exists() }?.let { put(path, JSONArray(it.readText())) }
        }
    }
}

/** The open features answer; tests put theirs in. */
var openFeatures: JSONObject
    get() = Backend.held("open_features") { JSONObject().put("version", 1).put("content_type", 1).put("features", JSONArray()) }
    set(value) { Backend.data["open_features"] = value }

private val stored = { call: Backend.Call -> unauthorized(call) ?: JSONObject().put("status", "success") }

fun coreRoutes() {
    Backend.route("/app/configuration", stored)
    Backend.route("/user/states/store", stored)
    Backend.route("/user/status-bit/store", stored)
    Backend.route("/app/get-open-features") { call -> unauthorized(call) ?: openFeatures }
    Backend.route("/localization/v-2/*") { call ->
        val held = dictionaries[call.path.removePrefix("/localization/v-2/")]
        val version = held?.let { it.getJSONObject(it.length() - 1).getString("Male") }
        if (held == null || version == call.body.optString("version")) JSONObject().put("latest_version", true)
        else JSONObject().put("data_array", held)
    }
}
