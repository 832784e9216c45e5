/*
 * Tests that open-feature flags from the backend become boolean preferences keyed by feature name,
 * along with the stored list version. It also checks that a newer list without a feature turns
 * that feature off, and that a profile's open_features are applied at login.
 */
package com.evvolor.core.openFeatures

import backend.openFeatures
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenFeaturesTest {
    /**
     * Builds a feature list with the given version, one English language entry and one object per
     * key.
     */
    private fun features(version: Int, vararg keys: String) = JSONObject().put("version", version).put("content_type", 1)
        .put("languages", JSONObject().put("English", 2)).put("features", JSONArray(keys.map { JSONObject().put("key", it) }))

    @Test
    fun featureFlagsAreFetchedAndStoredAndADroppedOneIsRevoked() {
        useBackend()
        logIn()
        openFeatures = features(2, "WEIGHT", "BGM")
        OpenFeaturesManager.getInstance().request(false)
        val prefs = Core.instance.sharedPreferences
        // Each listed key is stored as true under its own name.
        assertTrue(prefs.getBoolean("WEIGHT", false) && prefs.getBoolean("BGM", false))
        // The version is stored as well, so it can be compared with the next list.
        assertEquals(2, prefs.getInt("current_open_features_version", 0))

        // Version 3 drops BGM.
        openFeatures = features(3, "WEIGHT")
        OpenFeaturesManager.getInstance().request(false)
        // The default is true here, so the check passes only if BGM was stored as false, not
        // merely left absent.
        assertFalse(prefs.getBoolean("BGM", true))
    }

    @Test
    fun theLoginListenersRunOnLogin() {
        useBackend()
        // The flags come in the login profile rather than from a separate request, so only the
        // login listeners can have stored them.
        logIn(profile = JSONObject().put("open_features", features(5, "MEALS")))
        assertTrue(Core.instance.sharedPreferences.getBoolean("MEALS", false))
        assertEquals(5, Core.instance.sharedPreferences.getInt("current_open_features_version", 0))
    }
}
