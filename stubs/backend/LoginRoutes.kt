package backend

import backend.Backend.Call
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sign-in by SSO and the onboarding steps: the SSO provider's authorize page hands out a code for the
 * user it holds, /vl/login logs that user in; each onboarding step is kept on the user ("onboarding",
 * by step), with the plans and meal goals that the questionnaires are answered with; permissions are
 * kept as the app reports them.
 */
private val ssoCodes: MutableMap<String, String> get() = Backend.held("ssoCodes") { java.util.concurrent.ConcurrentHashMap() }

/** The user name that the SSO provider signs in. */
var ssoUser: String?
    get() = Backend.data["ssoUser"] as String?
    set(value) { if (value == null) Backend.data.remove("ssoUser") else Backend.data["ssoUser"] = value }

/** What the user sent for one onboarding step, by the step's path. */
fun onboardingOf(user: JSONObject): JSONObject = user.optJSONObject("onboarding") ?: JSONObject().also { user.put("onboarding", it) }

private fun step(call: Call, answer: (JSONObject) -> JSONObject = { JSONObject().put("status", "success") }): Any {
    val user = userOf(call) ?: return unauthorized(call)!!
    onboardingOf(user).put(call.path, call.body)
    return answer(user)
}

fun loginRoutes() {
    Backend.route("/sso/authorize") { call ->
        val user = ssoUser ?: return@route Backend.Reply(401, error(7011))
        val code = "code-" + java.util.UUID.randomUUID()
        ssoCodes[code] = user
        val redirect = java.net.URLDecoder.decode(call.query["redirect_uri"] ?: "", "UTF-8")
        JSONObject().put("location", "$redirect?code=$code&state=${call.query["state"]}")
    }
    Backend.route("/vl/login") { call ->
        val user = ssoCodes.remove(call.body.optString("sso_access_code"))?.let { users[it] } ?: return@route error(7011)
        JSONObject().put("login_info", login(user)).put("sso_access_token", "sso-" + user.getString("id"))
    }
    Backend.route("/api/app-registration") { call ->
        step(call) { user ->
            listOf("first_name", "last_name", "gender").forEach { user.put(it, call.body.get(it)) }
            user.put("birth_date", call.body.getString("date_of_birth"))
            JSONObject().put("status", "success")
        }
    }
    // a completed onboarding is not offered again at the next login
    Backend.route("/user/personal-info/set-onboarding-phase") { call ->
        step(call) {
            it.put("onboarding_phase", call.body.getString("onboarding_phase"))
            if (it.getString("onboarding_phase") == "completed") it.put("unboarded", false).put("short_onboarding", false)
            JSONObject()
        }
    }
    Backend.route("/user/personal-info/reset-onboarding-details") { call ->
        val user = userOf(call) ?: return@route unauthorized(call)!!
        user.remove("onboarding")
        user.put("onboarding_phase", "")
        JSONObject()
    }
    Backend.route("/user/personal-info/set-domain-motivation") { call -> step(call) }
    Backend.route("/user/v-2/personal-measurments/*") { call ->
        step(call) { user -> user.put("height", call.body.getString("height")).put("weight", call.body.getString("weight")); JSONObject() }
    }
    Backend.route("/medication/cgm/onboarding/store") { call -> step(call) }
    // the plans offered are in minutes a week, by the activity level chosen
    Backend.route("/user/personal-info/set-physical-activity-questionnaire-calc-plans") { call ->
        step(call) {
            val level = call.body.optJSONObject("physical_activity_questionnaires")?.optInt("physical_activity_level_id", 1) ?: 1
            val base = 50 * (5 - level.coerceIn(1, 4))
            JSONObject().put("suggested_plans", JSONObject().put("low", base).put("medium", base * 2).put("high", base * 3))
        }
    }
    Backend.route("/user/personal-info/set-user-plan") { call -> step(call) }
    // the meal goals offered are those that none of the diet restrictions sent rules out
    Backend.route("/user/personal-info/set-meals-questionnaire") { call ->
        step(call) {
            val restrictions = call.body.optJSONObject("meals_questionnaires")?.optJSONArray("meals_diet_restriction")
            JSONObject().put("data_array", JSONArray(mealGoalsAllowed(restrictions)))
        }
    }
}
