/*
 * Checks the status VersionManager reports against the force_update value set on
 * FirebaseRemoteConfig: a notice version above the running one gives Notify, and a required
 * version above it gives Force.
 */
package com.evvolor.app.firebase

import com.evvolor.app.version.managers.VersionManager
import com.evvolor.app.version.model.VersionStatus
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    /** The remote values outlive the test (one process): the defaults are published back. */
    @After
    fun publishDefaults() = FirebaseRemoteConfig.getInstance().setRemoteValues(mapOf("force_update" to """{"version":{"required":"0","notice":"0"}}"""))

    @Test
    fun aRequiredVersionPublishedRemotelyForcesTheUpdate() {
        val versions = VersionManager.getInstance()
        FirebaseRemoteConfig.getInstance().setRemoteValues(mapOf("force_update" to """{"version":{"required":"122.100.406","notice":"122.101"}}"""))
        // Notify here means the running version passes the required 122.100.406 but not the notice
        // 122.101; raising both to 123 turns the result into Force.
        assertEquals(VersionStatus.Notify, versions.getCurrentVersionStatus())

        FirebaseRemoteConfig.getInstance().setRemoteValues(mapOf("force_update" to """{"version":{"required":"123","notice":"123"}}"""))
        assertEquals(VersionStatus.Force, versions.getCurrentVersionStatus())
    }

    @Test
    fun aPublishedNoticeVersionWithoutARequiredOneAsksForTheUpdate() {
        // With no required key, the notice version alone decides.
        FirebaseRemoteConfig.getInstance().setRemoteValues(mapOf("force_update" to """{"version":{"notice":"123"}}"""))
        assertEquals(VersionStatus.Notify, VersionManager.getInstance().getCurrentVersionStatus())
    }
}
