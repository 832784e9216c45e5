package com.evvolor.core

import org.robolectric.RuntimeEnvironment
import com.evvolor.app.EvvolorApplication
import com.evvolor.core.api.ApiManager
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreStartTest {

    @Test
    fun applicationAndCoreStartFromTheManifestAndBaseUrlPointsAtTheBackend() {
        assertTrue(RuntimeEnvironment.getApplication() is EvvolorApplication)
        assertEquals(1, Core.instance.appType)
        assertEquals(Environment.PRODUCTION, Core.instance.environment)
        assertEquals("https://client-api.services.example/", ApiManager.getBaseUrl())

        val url = useBackend()
        assertEquals(url, ApiManager.getBaseUrl())
    }
}
