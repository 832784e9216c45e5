/*
 * Sends the app's account and configuration requests through their default callbacks to the test
 * backend, with a user logged in before each test. Each test then checks what the app stored in
 * shared preferences, or what the backend's user record and received bodies hold. send waits on a
 * condition rather than a callback, so each condition has to become true only after the answer has
 * been handled.
 */
package com.evvolor.app.api

import backend.Backend
import backend.config
import backend.secureConfig
import backend.users
import com.evvolor.app.api.request.ChangePasswordRequest
import com.evvolor.app.api.request.ChangeProfileRequest
import com.evvolor.app.api.request.ConfigRequest
import com.evvolor.app.api.request.ConsentApproveRequest
import com.evvolor.app.api.request.TTPosVersionRequest
import com.evvolor.app.settings.units.Units
import com.evvolor.auth.registration.RegisterRequest
import com.evvolor.auth.user.PersonalDatesRequest
import com.evvolor.auth.user.PersonalInfoRequest
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountRequestsTest {
    /**
     * A getter, so the current preferences instance is read on every use.
     */
    private val prefs get() = Core.instance.sharedPreferences
    /**
     * The backend's record for the logged-in user, read again on each use so later changes show
     * up. getValue throws if the user is missing.
     */
    private val user get() = users.getValue("ann@example.com")

    @Before
    fun setUp() {
        useBackend()
        logIn()
    }

    private fun send(request: ApiRequest<JSONObject>, done: () -> Boolean) {
        request.enqueue(request.defaultCallback)
        // The request's simple class name labels the wait.
        await(request.javaClass.simpleName, condition = done)
    }

    @Test
    fun theConfigurationAndTheConsentAreStoredFromTheAnswers() {
        config = JSONObject().put("vl", JSONObject().put("clientid", "app-client").put("urls", JSONObject().put("authorize", "http://127.0.0.1/authorize")))
        secureConfig = JSONObject().put("logFiles", JSONObject().put("bucket", JSONObject().put("name", "logs-bucket")))
        users.getValue("ann@example.com").put("consent_version", 2).put("consent_links", JSONObject().put("terms_of_use", "http://127.0.0.1/terms"))

        // Only the bucket name is polled for; the SSO values below are read straight after that
        // wait.
        send(ConfigRequest.Secure()) { prefs.getString("bucket_name_key", null) == "logs-bucket" }
        assertEquals("app-client", prefs.getString("SSO_CLIENT_ID", null))
        assertEquals("http://127.0.0.1/authorize", prefs.getString("SSO_AUTHORIZE_URL", null))

        send(TTPosVersionRequest()) { prefs.getString("term_of_use", null) == "http://127.0.0.1/terms" }
        assertEquals(2, prefs.getInt("user_digital_consent_version", 0))

        // The local consent version is raised to 3 before the approval is sent, so the backend
        // user's consent_version should become 3.
        prefs.edit().putInt("user_digital_consent_version", 3).commit()
        send(ConsentApproveRequest()) { user.optInt("consent_version") == 3 }
    }

    @Test
    fun profileUnitsAndPasswordChangesReachTheUser() {
        send(ChangeProfileRequest(firstName = "Dana", email = "dana@example.com")) { user.optString("first_name") == "Dana" }
        assertEquals("dana@example.com", user.getString("email"))

        Units.saveUnit(Units.IMPERIAL)
        // saveUnit sends the change without an explicit request here. The backend keeps the unit
        // as the enum's ordinal.
        await("the unit system") { user.optInt("unit_type_id") == Units.IMPERIAL.ordinal }

        // The first argument is the old password and the second the new one, which the backend
        // stores.
        send(ChangePasswordRequest("secret1", "secret2")) { user.getString("password") == "secret2" }
    }

    @Test
    fun personalDatesAndInfoGoOutAsSet() {
        val appType = Core.instance.appType
        // The app type is part of the endpoint path.
        send(PersonalDatesRequest().apply { dateOfBirth = "1980-02-03"; diagnosis = "2015-06-07" }) { Backend.received("/user/v-2/personal-dates/$appType").isNotEmpty() }
        assertEquals("1980-02-03", Backend.received("/user/v-2/personal-dates/$appType").single().getString("date_of_birth"))

        send(PersonalInfoRequest().apply { firstName = "Dana"; lastName = "Lee"; phone = "5550100" }) { Backend.received("/auth/v-2/personal-info/$appType").isNotEmpty() }
        assertEquals("Dana", Backend.received("/auth/v-2/personal-info/$appType").single().getString("first_name"))
    }

    @Test
    fun aRegistrationGoesOutWithTheEmailPasswordAndCode() {
        send(RegisterRequest().apply { email = "New@Example.com"; password = "secret1"; groupId = "G-7" }) { Backend.received("/auth/v-2/register/${Core.instance.appType}").isNotEmpty() }
        val sent = Backend.received("/auth/v-2/register/${Core.instance.appType}").single()
        // The email goes out lower-cased. The password and the group id go out unchanged, with the
        // group id sent as acc_code.
        assertEquals(listOf("new@example.com", "secret1", "G-7"), listOf(sent.getString("email"), sent.getString("password"), sent.getString("acc_code")))
    }
}
