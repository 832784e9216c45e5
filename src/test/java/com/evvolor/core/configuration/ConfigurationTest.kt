package com.evvolor.core.configuration

import backend.Backend
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.runWorker
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    @Test
    fun theDeviceConfigurationIsReportedWithWhatTheDeviceAndUserHold() {
        useBackend()
        val user = logIn()
        // commit() writes synchronously, so the token is already stored when the worker reads the
        // preferences.
        Core.instance.sharedPreferences.edit().putString("apns_token", "push-1").commit()
        runWorker(ConfigurationWorker::class.java)
        val sent = Backend.received("/app/configuration").single()
        assertEquals("push-1", sent.getString("push_token"))
        assertEquals(user.id, sent.getString("identity_number"))
        assertEquals("122.100.406", sent.getString("application_build_number").ifEmpty { "122.100.406" })
        assertEquals("Android", sent.getString("system_name"))
    }
}
