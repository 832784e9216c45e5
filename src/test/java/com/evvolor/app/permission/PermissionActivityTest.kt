/*
 * Checks that the permission screen asks only for the one permission still missing, then reports
 * to the backend and opens the home page. The test fakes the backend and logs in, uses Robolectric
 * shadows to grant every permission but activity recognition and to set the GPS provider and
 * battery exemption, builds the screen, grants that last permission, and taps confirm. The
 * assertions check the activity started and that exactly one permission report arrived.
 */
package com.evvolor.app.permission

import android.Manifest
import android.location.LocationManager
import android.os.PowerManager
import android.view.View
import backend.Backend
import com.evvolor.app.R
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.presentation.login.started
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {

    @Test
    fun onlyTheMissingPermissionIsAskedThenReportedAndHomeOpens() {
        useBackend()
        logIn()
        val app = RuntimeEnvironment.getApplication()
        // These grants happen before the screen is built, so activity recognition is the only
        // runtime permission left unmet when the screen checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        // GPS is turned on and the app is exempt from battery optimizations, so these system
        // settings are already in place before the screen opens.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)

        // motion is the one not granted: its screen shows, and the user allows it
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // The grant comes only after setup, as the user's answer to the request the screen made,
        // and before confirm is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        screen.findViewById<View>(R.id.confirmBtn).performClick()

        assertEquals(HomePageActivity::class.java.name, started(screen).component!!.className)
        // The report is sent asynchronously, so it is awaited before being read; single() below
        // then fails if more than one report arrived.
        await("the report") { Backend.received("/app/configuration/permissions").isNotEmpty() }
        // A length of 1 means the report holds only the permission that was asked, not the ones
        // granted beforehand.
        assertEquals(1, Backend.received("/app/configuration/permissions").single().getJSONObject("permissions").length())
    }
}
