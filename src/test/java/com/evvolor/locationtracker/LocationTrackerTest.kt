/*
 * Checks that the device's last known GPS location goes out with a live status bit. It also checks
 * that a home-location smart-client push, handled after login, sends back a decision with that
 * location and the GPS permission.
 */
package com.evvolor.locationtracker

import android.Manifest
import android.location.Location
import android.location.LocationManager
import backend.Backend
import com.evvolor.app.services.deliver
import com.evvolor.app.services.pushOf
import com.evvolor.app.services.runSmartClientWork
import com.evvolor.await
import com.evvolor.core.status_bit.StatusBitWorker
import com.evvolor.logIn
import com.evvolor.runWorker
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTrackerTest {

    @Test
    fun theDevicesLastLocationGoesWithTheStatusBitAndToTheHomeCheck() {
        useBackend()
        // The home is set about 0.001 degrees from the device in each axis, which is roughly 146
        // m. That is well inside the 500 m radius used below.
        logIn().setHomeWorkLocation(JSONObject().put("home", JSONObject().put("lat", 32.08).put("lon", 34.78)))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Both permissions are granted and the fix is stamped with the current time before any
        // worker runs.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.081; longitude = 34.781; time = System.currentTimeMillis() })

        runWorker(StatusBitWorker::class.java)
        // Only the status-1 bit is checked for coordinates. Other bits may be sent as well.
        val liveBit = Backend.received("/user/status-bit/store").single { it.getInt("status") == 1 }
        assertEquals(32.081, liveBit.getDouble("latitude"), 1e-9)
        assertEquals(34.781, liveBit.getDouble("longitude"), 1e-9)

        val tags = JSONObject().put("HWLC", JSONObject().put("location_goal", "Home").put("radius", 500))
        // The push's additional data names a home goal with a 500 m radius in its tags.
        deliver(pushOf(22, "action" to "com.evvolor.SMART_CLIENT_NOTIFICATION", "title" to "Home again",
            "additional_functionality" to JSONObject().put("sc_notification_type", 3).put("sc_tags", tags).toString()))
        runSmartClientWork()
        // The update is sent asynchronously, so the test waits for it before reading the single
        // update.
        await("the smart-client update") { Backend.received("/notification/smart-client/update").isNotEmpty() }
        val decision = Backend.received("/notification/smart-client/update").single()
            .getJSONArray("notifications").getJSONObject(0).getJSONObject("decision")
        assertEquals(32.081, decision.getDouble("current_location_lat"), 1e-9)
        assertTrue(decision.getBoolean("gps_permission"))
        // The decision is checked for the device's latitude, a granted GPS permission and a reason
        // code of 0.
        assertEquals(0, decision.getInt("reason"))
    }
}
