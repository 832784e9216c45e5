package com.evvolor.auth.login

import org.json.JSONObject

/**
 * Keeps what a login response says of an invited user: the id of the invitation's CRM record,
 * which the help center form sends along.
 */
object InvitedUserHandler {
    var salesforceId: String = ""
        private set

    fun handle(loginResponse: JSONObject) {
        val info = loginResponse.optJSONObject("login_info") ?: loginResponse
        salesforceId = info.optString("salesforce_id")
    }
}
