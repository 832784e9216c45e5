/*
 * Checks that the manifest starts EvvolorApplication and Core with production settings and that
 * useBackend redirects ApiManager. It then checks that formatted times follow the default zone
 * after the time zone broadcast.
 */
package com.evvolor.core

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.evvolor.app.EvvolorApplication
import com.evvolor.core.api.ApiManager
import com.evvolor.core.utils.Utils
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.TimeZone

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

    @Test
    fun afterATimeZoneChangeTimesShowInTheNewZone() {
        val zone = TimeZone.getDefault()
        try {
            // Date(0) is midnight UTC, which reads 09:00 in Tokyo, nine hours ahead.
            for ((id, shown) in listOf("UTC" to "00:00", "Asia/Tokyo" to "09:00")) {
                TimeZone.setDefault(TimeZone.getTimeZone(id))
                RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
                // Lets the broadcast receiver run before the time is formatted.
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(shown, Utils.timeFormat(Date(0), true))
            }
        } finally {
            // Restores the default zone so later tests run in it.
            TimeZone.setDefault(zone)
        }
    }
}
