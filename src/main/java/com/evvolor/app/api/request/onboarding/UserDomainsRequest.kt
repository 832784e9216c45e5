/*
 * Posts the chosen domain, an optional subdomain and a motivation questionnaire id for the user.
 */
package com.evvolor.app.api.request.onboarding

import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class UserDomainsRequest(private val domain: Int, private val subdomain: Int?, private val motivation: Int?) : ApiRequest<JSONObject>() {

    override fun getCall() : Call<JSONObject> {
        val json = JSONObject()
        val userEvvolor = UserEvvolor.getInstance()
        // Both the identity number and the token are read from UserEvvolor when the call is built.
        json.put("identity_number", userEvvolor.id)
        json.put("access_token", userEvvolor.token)
        // domain is a non-null Int, so domain_id is always sent.
        json.put("domain_id", domain)
        // A null subdomain leaves sub_domain_id out; a null motivation goes to put directly, which
        // also removes its key, so both null cases give the same body shape.
        subdomain?.let { json.put("sub_domain_id", it) }
        json.put("motivation_questionnaire_id", motivation)

        return ApiManager.getInstance().get(BaseApi::class.java)
            .post("user/personal-info/set-domain-motivation", createRequestBody(json))
    }
}
