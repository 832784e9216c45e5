package backend

import backend.Backend.Call
import backend.Backend.Reply
import org.json.JSONObject

/**
 * Users, tokens and passcodes: log in, renew a token, reset a password, registration OTP. A user
 * is held as the profile that the login answers with, plus "user_name" and "password". Each passcode
 * is new and random, and reaches the user only in the message sent to them ([outbox]).
 */
val users: MutableMap<String, JSONObject> get() = Backend.held("users") { java.util.concurrent.ConcurrentHashMap() }
private val tokens: MutableMap<String, String> get() = Backend.held("tokens") { java.util.concurrent.ConcurrentHashMap() }
private val passcodes: MutableMap<String, String> get() = Backend.held("passcodes") { java.util.concurrent.ConcurrentHashMap() }
private val random = java.security.SecureRandom()

/** The e-mails and text messages sent, oldest first: each one's "to" (an e-mail address or a phone) and "text". */
val outbox: MutableList<JSONObject> get() = Backend.held("outbox") { java.util.Collections.synchronizedList(mutableListOf()) }

/** The passcode in the newest message sent to this e-mail address or phone. */
fun sentCode(to: String): String = synchronized(outbox) { outbox.last { it.getString("to") == to } }.getString("text").let { Regex("\\d{6}").find(it)!!.value }

/** Makes a new passcode and sends it to the user's phone or e-mail address, whichever the request named. */
private fun sendPasscode(user: JSONObject, body: JSONObject): String {
    val code = "%06d".format(random.nextInt(1_000_000))
    val to = if (body.has("phone")) user.getString("phone") else user.getString("email")
    outbox.add(JSONObject().put("to", to).put("text", "Your verification code is $code"))
    return code
}

fun error(code: Int) = JSONObject().put("error", "error $code").put("evvolor_error", org.json.JSONArray().put(JSONObject().put("code", "$code")))

/**
 * Adds a user that can log in; the profile holds what the app reads from a login answer. Phones are held in the
 * app's form, country code and number ("1-2025550100"), and dates in the app's server form ("2024-01-01 00:00:00").
 */
fun addUser(userName: String, password: String, profile: JSONObject = JSONObject()): JSONObject {
    val user = JSONObject().put("id", "${users.size + 1}").put("email", userName).put("phone", "1-20255501%02d".format(users.size))
        .put("first_name", "Test").put("last_name", "User").put("birth_date", "1980-01-01").put("registration_date", "2024-01-01 00:00:00")
        .put("token_expiration", "2100-01-01 00:00:00").put("pd_score", 0).put("iso_fdow", 1).put("default_presentation", "")
        .put("bmi", "25").put("weight", "80").put("height", "180").put("latest_sync_date", "2024-01-01 00:00:00")
        .put("gender", 1).put("unit_type_id", 1).put("localization", 2).put("is_new", 0).put("qa", 0).put("acc_code", "")
    profile.keys().forEach { user.put(it, profile.get(it)) }
    users[userName] = user.put("user_name", userName).put("password", password)
    return user
}

/** The user that holds this token, while the token is valid. */
fun userOf(call: Call): JSONObject? = call.token?.let { tokens[it] }?.let { users[it] }

/** Makes the token answer as expired (error 7015) from now on. */
fun expire(token: String) {
    tokens.remove(token)
}

/** The error to answer when the call carries no valid token, else null. */
fun unauthorized(call: Call): Any? = if (userOf(call) == null) error(7015) else null

fun login(user: JSONObject): JSONObject {
    val token = "token-" + java.util.UUID.randomUUID()
    tokens[token] = user.getString("user_name")
    val answer = JSONObject(user.toString()).put("access_token", token)
    answer.remove("password")
    // the open features go with the login answer, as the app's login step for "open_features" reads them
    if (!answer.has("open_features")) answer.put("open_features", openFeatures)
    return answer
}

/** A phone as the app writes it, "1-2025550100", with or without the "+" that the profile's country field keeps. */
private fun phoneOf(text: String) = text.removePrefix("+")

private fun byContact(body: JSONObject): JSONObject? = users.values.firstOrNull {
    it.getString("email") == body.optString("email") || phoneOf(it.getString("phone")) == phoneOf(body.optString("phone"))
}

fun authRoutes() {
    Backend.route("/auth/login/*") { call ->
        val body = call.body
        if (body.has("user_name")) {
            // an unknown user: the code that the login screen answers with its wrong-credentials message
            val user = users[body.getString("user_name")] ?: return@route error(7011)
            when {
                user.getString("password") != body.optString("password") -> error(7012)
                // a user that signs in with a code sent to them: the app asks for it (VerificationLoginActivity)
                user.optBoolean("requires_otp") -> JSONObject().put("message", "LOGIN_REQUIRES_OTP")
                    .put("user", JSONObject().put("email", user.getString("email")).put("phone", user.getString("phone")).put("id", user.getString("id")))
                else -> login(user)
            }
        } else {
            // a relogin of the stored user or a token login: the token need not be valid any more
            val user = users.values.firstOrNull { it.getString("id") == body.optString("identity_number") || it.getString("user_name") == body.optString("identity_number") }
                ?: call.token?.let { t -> users[tokens[t] ?: ""] }
            user?.let { login(it) } ?: error(7011)
        }
    }
    Backend.route("/auth/logout") { call -> call.token?.let { expire(it) }; JSONObject() }
    Backend.route("/auth/v2/user-mapping") { JSONObject() }
    Backend.route("/auth/v2/request-passcode") { call ->
        val user = byContact(call.body) ?: return@route error(7030)
        passcodes[user.getString("id")] = sendPasscode(user, call.body)
        JSONObject().put("user_id", user.getString("id").toInt())
    }
    Backend.route("/auth/v2/confirm-passcode") { call ->
        if (passcodes[call.body.optString("user_id")] == call.body.optString("passcode")) JSONObject() else error(7031)
    }
    Backend.route("/auth/v2/reset-password") { call ->
        val id = call.body.optString("user_id")
        val user = users.values.firstOrNull { it.getString("id") == id }
        if (user == null || passcodes[id] != call.body.optString("passcode")) return@route error(7031)
        user.put("password", call.body.getString("password"))
        passcodes.remove(id)
        JSONObject().put("identity_number", user.getString("user_name"))
    }
    Backend.route("/auth/v2/request-registration-otp") { call ->
        val user = byContact(call.body) ?: return@route error(7030)
        passcodes["otp:" + user.getString("id")] = sendPasscode(user, call.body)
        JSONObject().put("user_id", user.getString("id").toInt())
    }
    // answers with a token that the app then logs in with
    Backend.route("/auth/v2/confirm-authentication-otp") { call ->
        val id = call.body.optString("user_id")
        val user = users.values.firstOrNull { it.getString("id") == id }
        if (user == null || !passcodes.remove("otp:$id", call.body.optString("passcode"))) error(7031)
        else JSONObject().put("success", true).put("access_token", login(user).getString("access_token"))
    }
}
